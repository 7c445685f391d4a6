/*
 * Shows the accertamenti returned by a remote search as a sortable table, paged fifteen rows at a
 * time. showRisultato calls find on the AccertamentoInterface client with the applet credentials.
 * showAccertamenti then rebuilds the panel: one JAccertamento per result kept in jacclist, a
 * header row of sort buttons, the first page and a glue row. When there are more than fifteen
 * results it also adds prev/count/next controls. Header clicks re-sort jacclist and redraw from
 * the current offset through showRange, which previous and next also use.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class JPanelRisultato extends JPanel {

  static private final long serialVersionUID=-6902645886168280844L;

  // invarianti
  static final private int paginate_count=15;
  
  // dati globali di applet
  private final AppletGlobals globals;
  
  // dati di istanza
  private String title;
  /**
   * Every result as a JAccertamento in the current sort order; only the slice starting at
   * paginate_from is on screen.
   */
  private final ArrayList jacclist=new ArrayList();
  
  private final GridBagConstraints constraint=new GridBagConstraints();
  
  private final JButton jBAssistito=new JButton("Assistito",Icons.noArrowIcon);
  private final JButton jBDataAccertamento=new JButton("Data",Icons.upArrowIcon);
  private final JButton jBLuogoAccertamento=new JButton("Luogo",Icons.noArrowIcon);
  private final JButton jBTipoAccertamento=new JButton("Tipo",Icons.noArrowIcon);
  private final JButton jBDescrizAccertamento=new JButton("Descrizione",Icons.noArrowIcon);
  /**
   * Header whose arrow shows the current sort; it starts as Data with the up arrow.
   */
  private JButton key=jBDataAccertamento;
  /**
   * The order here gives the key index passed to setCompareKey and matches the column each header
   * and value takes in addLabels and putJAccertamento.
   */
  private final JButton buttons[]={
    jBAssistito,jBDataAccertamento,jBLuogoAccertamento,
      jBTipoAccertamento,jBDescrizAccertamento
  };
  
  private final JLabel glue=new JLabel();
  
  private final JPanel jPAccs=new JPanel();
  private final JScrollPane jScrollAccs=new JScrollPane(
    jPAccs,
    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
  );
  private final JPanel jPButtons=new JPanel();
  private JButton jBChiudi;
  private JButton jBPrev;
  private JButton jBNext;
  private final JLabel jBCount=ColoriEtichette.blue(new JLabel("",SwingConstants.CENTER));
  /**
   * Index in jacclist of the first row on screen; clear resets it to 0.
   */
  private int paginate_from;

  public JPanelRisultato(AppletGlobals globals) {
    super();
    this.globals=globals;
    init_once();
    init();
  }
  
  private void init_once() {
    jPAccs.setLayout(new GridBagLayout());
    jScrollAccs.setViewportView(jPAccs);
    jScrollAccs.setBorder(null);
    // One listener serves all headers; the clicked header is taken from the event source.
    ActionListener l=new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JButton button=(JButton)e.getSource();
        JPanelRisultato.this.sort(button);
      }
    };
    for(int i=0;i<buttons.length;i++) {
      buttons[i].setHorizontalTextPosition(SwingConstants.LEFT);
      buttons[i].setBorder(null);
      buttons[i].addActionListener(l);
    }
  }

  private void init() {
    
  }
    
  /**
   * removeAll on the panel itself also detaches the scroll pane and button strip, so
   * showAccertamenti can add them again without duplicates.
   */
  private void clear() {
    removeAll();
    jPAccs.removeAll();
    jPButtons.removeAll();
    jacclist.clear();
    paginate_from=0;
  }

  private GridBagConstraints constraints(int gridx,int gridy) {
    return(
      constraints(
         gridx,gridy,
         1,1,
         1.0d,0.0d,
         GridBagConstraints.HORIZONTAL,
         GridBagConstraints.WEST
      )
    );
  }
  private GridBagConstraints constraints(
    int gridx,int gridy,
    int gridwidth,int gridheight,
    double weightx,double weighty,
    int fill,int anchor
  ) {
    constraint.gridx=gridx;
    constraint.gridy=gridy;
    constraint.gridwidth=gridwidth;
    constraint.gridheight=gridheight;
    constraint.weightx=weightx;
    constraint.weighty=weighty;
    constraint.anchor=anchor;
    constraint.fill=fill;
    constraint.ipadx=constraint.ipady=2;
    return(constraint);
  }

  public void showRisultato(String title,RicercaAccertamenti ricerca,boolean pulsante_chiusura) {
    this.title=title;
    try {
      AccertamentoInterface client=globals.getAccertamentoClient();
      // A RemoteException is only printed, so the panel keeps whatever it showed before.
      Accertamento acc[]=client.find(globals.getCredentials(),ricerca);
      showAccertamenti(acc,pulsante_chiusura);
    } catch(RemoteException ex) {
      ex.printStackTrace();
    }
  }

  private void showAccertamenti(Accertamento accs[],boolean pulsante_chiusura) {
    clear();
    init();
    Container pane=this;
    pane.setLayout(new BorderLayout());
    if(pulsante_chiusura) {
      jBChiudi=new JButton("Chiudi");
      jBChiudi.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          close();
        }
      });
      jPButtons.add(jBChiudi);
      pane.add(jPButtons,BorderLayout.SOUTH);
    }
    // A null or empty result array shows a red notice instead of the table and no paging controls.
    if(accs==null || accs.length==0) {
      pane.add(ColoriEtichette.red(new JLabel("Nessun accertamento trovato",SwingConstants.CENTER)),BorderLayout.CENTER);
    } else {
      addLabels();
      int n=accs.length;
      for(int i=0;i<n;i++) {
        JAccertamento jacc=new JAccertamento(accs[i],this,globals);
        jacclist.add(jacc);
        // Every result is wrapped, but only the first 15 go on screen, in rows 1 to 15 below
        // header row 0.
        if(i<paginate_count) {
          putJAccertamento(jacc,i+1);
        }
      }
      addGlue();
      pane.add(jScrollAccs,BorderLayout.CENTER);

      if(accs.length>paginate_count) {
        jBPrev=new JButton(Icons.leftArrowIcon);
        jBPrev.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
            previous();
          }
        });
        // With 40 results the count reads "1-15 di 40"; Prev starts disabled on the first page.
        paginate_from=0;
        jBPrev.setEnabled(false);
        jBCount.setText(new StringBuffer("1-").append(paginate_count).append(" di ").append(accs.length).toString());
        jBNext=new JButton(Icons.rightArrowIcon);
        jBNext.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
            next();
          }
        });
        // Chiudi is taken out and added back so it follows the paging controls in the strip;
        // adding jPButtons to SOUTH again just replaces it there.
        if(jBChiudi!=null)jPButtons.remove(jBChiudi);
        jPButtons.add(jBPrev);
        jPButtons.add(jBCount);
        jPButtons.add(jBNext);
        if(jBChiudi!=null)jPButtons.add(jBChiudi);
        pane.add(jPButtons,BorderLayout.SOUTH);
      } 
    }
  }

  private void putJAccertamento(JAccertamento jacc,int y) {
    jPAccs.add(jacc.getPaziente(),constraints(0,y));
    jPAccs.add(jacc.getData(),constraints(1,y));
    jPAccs.add(jacc.getLuogo(),constraints(2,y));
    jPAccs.add(jacc.getTipo(),constraints(3,y));
    jPAccs.add(jacc.getDescrizione(),constraints(4,y));
  }
  
  private void addLabels() {
    jPAccs.add(jBAssistito,constraints(0,0));
    jPAccs.add(jBDataAccertamento,constraints(1,0));
    jPAccs.add(jBLuogoAccertamento,constraints(2,0));
    jPAccs.add(jBTipoAccertamento,constraints(3,0));
    jPAccs.add(jBDescrizAccertamento,constraints(4,0));
  }
  
  /**
   * The glue sits on the row after the last shown row, spans all columns and takes all vertical
   * weight, so rows stay packed at the top; removing it first keeps a single copy.
   */
  private void addGlue() {
    jPAccs.remove(glue);
    jPAccs.add(
      glue,
      constraints(
        0,1+Math.min(paginate_count,jacclist.size()),
        6,1,
        1d,1d,
        GridBagConstraints.VERTICAL,
        GridBagConstraints.SOUTH
      )
    );
    jPAccs.revalidate();
  }
  
  private void previous() {
    if(paginate_from<=0) return;
    // Steps back 15 rows, clamped at 0.
    if((paginate_from-=paginate_count)<0) paginate_from=0;
    showRange(paginate_from);
  }
  
  private void next() {
    // Steps forward 15 rows unless the page already reaches the end. With 40 results the offset
    // goes 0, 15, 30; at 30 the check 30 >= 25 stops further steps, and showRange shows rows
    // 31-40.
    if(paginate_from>=jacclist.size()-paginate_count) return;
    if((paginate_from+=paginate_count)>jacclist.size()) paginate_from=jacclist.size()-paginate_count;
    showRange(paginate_from);
  }

  /**
   * Rebuilds the grid: removeAll also drops the glue, which addGlue puts back. Rows are numbered
   * relative to the offset, so row 1 is the first on the page.
   */
  private void showRange(int paginate_from) {
    jPAccs.removeAll();
    addLabels();
    int end=Math.min(jacclist.size(),paginate_count+paginate_from);
    for(int i=paginate_from;i<end;i++) {
      JAccertamento jacc=(JAccertamento)jacclist.get(i);
      putJAccertamento(jacc,i-paginate_from+1);
    }
    addGlue();
    // The count label text and arrow buttons only matter when there are more than 15 results,
    // since jBPrev and jBNext are created only then.
    if(jacclist.size()>paginate_count) {
      jBCount.setText(new StringBuffer().append(paginate_from+1).append('-').append(end).append(" di ").append(jacclist.size()).toString());
      jBPrev.setEnabled(paginate_from>0);
      jBNext.setEnabled(paginate_from<jacclist.size()-paginate_count);
    }
  }
  
  /**
   * The clicked header toggles between up and down arrow, starting with up if it had none. The
   * previous key loses its arrow. The up arrow sorts with ascending=true.
   */
  private void sort(JButton key) {
    Icon icon=key.getIcon();
    if(icon==Icons.noArrowIcon || icon==Icons.downArrowIcon) {
      icon=Icons.upArrowIcon;
    } else {
      icon=Icons.downArrowIcon;
    }
    key.setIcon(icon);
    if(this.key!=key) {
      this.key.setIcon(Icons.noArrowIcon);
      this.key=key;
    }
    int key_i;
    // Finds the header's position in buttons; that index is the key each JAccertamento compares
    // on.
    for(key_i=0;key_i<buttons.length && buttons[key_i]!=key;key_i++) ;
    if(key_i==buttons.length) return;
    Object vec[]=jacclist.toArray();
    boolean ascending=icon==Icons.upArrowIcon;
    for(int i=0;i<vec.length;i++) ((JAccertamento)vec[i]).setCompareKey(key_i,ascending);
    // Arrays.sort on objects needs JAccertamento to be Comparable and is stable, so rows with
    // equal keys keep their earlier order.
    Arrays.sort(vec);
    jacclist.clear();
    jacclist.addAll(Arrays.asList(vec));
    // Redraws at the current offset, so the same page position stays on screen after sorting.
    showRange(paginate_from);
  }
  
  private void close() {
    globals.getPanelWEBHS().removePanel(title);
  }
}
