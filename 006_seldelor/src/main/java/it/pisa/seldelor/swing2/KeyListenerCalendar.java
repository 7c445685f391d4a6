package it.pisa.seldelor.swing2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Passes the key code of released Enter, Page Up, Page Down and arrow keys to the calendar's
 * navigaConTasto method. Typed and pressed events are ignored.
 */
public class KeyListenerCalendar  implements KeyListener{
        private JCariCalendar jcariCalendar;


        public void keyTyped(KeyEvent e) {
            handleEvent2(e, "KEY TYPED: ");
        }

        public void keyPressed(KeyEvent e) {
        }

        /** Handle the key-released event from the text field. */
        public void keyReleased(KeyEvent e) {
            handleEvent(e, "KEY RELEASED: ");
        }

        /** Forwards navigation and confirm keys to the calendar. */
        protected void handleEvent(KeyEvent e, String keyStatus){
            int keyCode = e.getKeyCode();

            switch (keyCode) {
                case KeyEvent.VK_ENTER:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                case KeyEvent.VK_PAGE_UP:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                case KeyEvent.VK_LEFT:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                case KeyEvent.VK_UP:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                case KeyEvent.VK_RIGHT:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                case KeyEvent.VK_DOWN:
                    jcariCalendar.navigaConTasto(keyCode);
                    break;
                default:
                    break;
            }
        }
        protected void handleEvent2(KeyEvent e, String keyStatus){
        }
        /**
         * Must be called before any handled key is released, because handleEvent uses
         * jcariCalendar without a null check.
         */
        public void setCariCalendar(JCariCalendar jcCal){
            jcariCalendar=jcCal;
        }

    
}
