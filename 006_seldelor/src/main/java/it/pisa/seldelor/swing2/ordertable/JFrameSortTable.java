/*
 * Modal internal frame that lets the user build a multi-column sort order for a JCariTable. At
 * construction, initData reads header names and DB field names from a cariStringTableModel, maps
 * each visible header to its field and fills the left list; hidden columns are left out. The arrow
 * buttons move headers between the left list and the right list, and the up and down buttons
 * reorder the right list. "Esegui" turns the right list into a comma-separated list of DB fields,
 * writes it into the ordering text field, moves the paginator to the first page, fires
 * "query_called" and closes the frame.
 */
package it.pisa.seldelor.swing2.ordertable;

import com.borland.jbcl.layout.VerticalFlowLayout;

import it.pisa.seldelor.swing2.JCariPaginate;
import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.JCariTextField;
import it.pisa.seldelor.swing2.cariInfoDialog;
import it.pisa.seldelor.swing2.container.CariModalInternalFrame;
import it.pisa.seldelor.swing2.event.GenericListener;
import it.pisa.seldelor.swing2.models.cariStringTableModel;
import it.pisa.seldelor.swing2.util.cariTableCom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

public class JFrameSortTable extends CariModalInternalFrame {
  private JCariTable table;
  private JCariPaginate jCariPaginate;
  private JCariTextField jCariTextFieldOrdinamento;
  /**
   * Holds the listener that the six-argument constructor registers; that listener receives
   * "query_called" when the order is applied.
   */
  private cariTableCom ctc=new cariTableCom();

  /**
   * Parallel arrays built from the model's tokens: entry i of each comes from the i-th header and
   * the i-th DB name, and a hidden column's name is replaced by "#".
   */
  private String[] columnNames,queryFields;
  /**
   * Maps each visible header to its DB field name, for use when the order is applied; if two
   * headers share a name, the later one's field wins.
   */
  Hashtable namesFields;
  BorderLayout borderLayout1=new BorderLayout();
  JPanel jPanelMain=new JPanel();
  JList jListHeaderFields=new JList();
  JPanel jPanelButtons=new JPanel();
  VerticalFlowLayout verticalFlowLayout1=new VerticalFlowLayout();
  JButton jButtonSelectFields=new JButton();
  JButton jButtonDeselectFields=new JButton();
  JPanel jPanelEast=new JPanel();
  JPanel jPanelOrderButtons=new JPanel();
  VerticalFlowLayout verticalFlowLayout2=new VerticalFlowLayout();
  JButton jButtonUpField=new JButton();
  JButton jButtonDownField=new JButton();
  JPanel jPanelTitle=new JPanel();
  BorderLayout borderLayout3=new BorderLayout();
  TitledBorder titledBorder1;

  /**
   * modelHeader backs the left list of available columns; modelSelected backs the right list,
   * whose order becomes the sort order.
   */
  DefaultListModel modelHeader=new DefaultListModel();
  DefaultListModel modelSelected=new DefaultListModel();

  /**
   * Icons are loaded from /IMAGES on the classpath while the fields are set up; a missing resource
   * gives a null URL, which ImageIcon rejects before the constructor's try block runs.
   */
  Icon deselectFieldIcon=new ImageIcon(getClass().getResource("/IMAGES/left_16x16.gif"));
  Icon selectFieldIcon=new ImageIcon(getClass().getResource("/IMAGES/right_16x16.gif"));
  Icon upFieldIcon=new ImageIcon(getClass().getResource("/IMAGES/up_16x16.gif"));
  Icon downFieldIcon=new ImageIcon(getClass().getResource("/IMAGES/down_16x16.gif"));
  Icon sortTableIcon=new ImageIcon(getClass().getResource("/IMAGES/table_align_rows_16x16.gif"));

  JScrollPane jScrollPane1=new JScrollPane();
  JList jListSelectedFields=new JList();
  JScrollPane jScrollPane2=new JScrollPane();
  JScrollPane jScrollPane3=new JScrollPane();
  JPanel jPanelWest=new JPanel();
  JButton JButtonOrder=new JButton();
  BorderLayout borderLayout2=new BorderLayout();
  BorderLayout borderLayout4=new BorderLayout();
  BorderLayout borderLayout5=new BorderLayout();
  JPanel jPanelSouth=new JPanel();

  /**
   * Stores the collaborators, fills the column lists and then builds the layout; any exception is
   * printed and swallowed, so the frame may come back only partly built.
   */
  public JFrameSortTable(JCariTable table,JCariPaginate paginate,JCariTextField textfield,String[] hiddenColumns) {
    try {
      this.table=table;
      this.jCariPaginate=paginate;
      this.jCariTextFieldOrdinamento=textfield;

      initData(table,hiddenColumns);
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * myFrame is cast to GenericListener, so it must implement that interface or a
   * ClassCastException is thrown. The frame is made modal over the container when one is given,
   * otherwise over myFrame.
   */
  public JFrameSortTable(JInternalFrame myFrame,JInternalFrame myContainer,JCariTable table,JCariPaginate paginate,JCariTextField textfield,String[] hiddenColumns) {
    this(table,paginate,textfield,hiddenColumns);
    this.ctc.addGenericListeners((GenericListener)myFrame);

    this.setBounds(10, 10, 620, 280);

    if(myContainer != null)
      setModal(myContainer);
    else
      setModal(myFrame);
  }

  /**
   * Layout: the available list sits in the west, the select, deselect and "Esegui" buttons are
   * stacked in the center, and the chosen list sits in the east with the up and down buttons
   * beside it.
   */
  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    this.setClosable(true);
    this.setTitle("Ordinamento per colonne");
    this.setMinimumSize(new Dimension(400, 300));
    titledBorder1=new TitledBorder("");
    jPanelTitle.setBorder(titledBorder1);
    jPanelMain.setLayout(borderLayout2);
    jPanelButtons.setLayout(verticalFlowLayout1);
    jButtonSelectFields.setIcon(selectFieldIcon);
    jButtonSelectFields.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSelectFields_actionPerformed(e);
      }
    });
    jButtonDeselectFields.setActionCommand("jButtonDeselectFields");
    jButtonDeselectFields.setIcon(deselectFieldIcon);
    jButtonDeselectFields.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDeselectFields_actionPerformed(e);
      }
    });
    jPanelEast.setLayout(borderLayout5);
    jPanelWest.setLayout(borderLayout4);
    jPanelOrderButtons.setLayout(verticalFlowLayout2);
    jButtonUpField.setIcon(upFieldIcon);
    jButtonUpField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonUpField_actionPerformed(e);
      }
    });
    jPanelTitle.setLayout(borderLayout3);
    jButtonDownField.setIcon(downFieldIcon);
    jButtonDownField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDownField_actionPerformed(e);
      }
    });
    jScrollPane1.setBorder(BorderFactory.createLineBorder(Color.black));
    jScrollPane2.setBorder(BorderFactory.createLineBorder(Color.black));
    jListHeaderFields.setMinimumSize(new Dimension(50, 0));
    jListHeaderFields.setModel(modelHeader);
    jListHeaderFields.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        jListHeaderFields_mouseClicked(e);
      }
    });
    jListSelectedFields.setMinimumSize(new Dimension(50, 0));
    jListSelectedFields.setModel(modelSelected);
    JButtonOrder.setBackground(SystemColor.activeCaptionBorder);
    JButtonOrder.setForeground(Color.red);
    JButtonOrder.setIcon(sortTableIcon);
    JButtonOrder.setText("Esegui");
    JButtonOrder.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JButtonOrder_actionPerformed(e);
      }
    });
    this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
    jPanelMain.add(jPanelWest, BorderLayout.WEST);
    jPanelWest.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(jListHeaderFields, null);
    jPanelMain.add(jPanelButtons, BorderLayout.CENTER);
    jPanelButtons.add(jButtonSelectFields, null);
    jPanelButtons.add(jButtonDeselectFields, null);
    jPanelButtons.add(JButtonOrder, null);
    jPanelMain.add(jPanelEast, BorderLayout.EAST);
    jPanelEast.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jListSelectedFields, null);
    jPanelEast.add(jPanelOrderButtons, BorderLayout.EAST);
    jPanelOrderButtons.add(jButtonUpField, null);
    jPanelOrderButtons.add(jButtonDownField, null);
    this.getContentPane().add(jPanelTitle, BorderLayout.NORTH);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
  }

  /**
   * The selected values are captured before any removal so they can be appended afterwards.
   * Removal runs from the highest index down so that lower indices stay valid. For example, with
   * [1,3] selected, index 3 is removed first and then index 1. The moved items go to the end of
   * the right list in their original order.
   */
  void jButtonSelectFields_actionPerformed(ActionEvent e) {
    Object[] selectedValues=jListHeaderFields.getSelectedValues();
    if(this.jListHeaderFields.getSelectedIndices().length > 0) {
      int[] tmp=jListHeaderFields.getSelectedIndices();
      int[] selectedIndices=jListHeaderFields.getSelectedIndices();
      // dall'ultimo al primo, rileggendo la selezione dopo ogni rimozione
      for(int i=tmp.length-1;i >= 0;i--) {
        selectedIndices=jListHeaderFields.getSelectedIndices();
        modelHeader.removeElementAt(selectedIndices[i]);
      }
    }
    int pos=jListSelectedFields.getModel().getSize();
    for(int i=0;i < selectedValues.length;i++) {
      String item=(String)selectedValues[i];
      modelSelected.add(pos,item);
      pos++;
    }
  }

  /**
   * Mirror of the select action: the chosen items are removed from the right list and appended to
   * the end of the left list, not put back at their original positions.
   */
  void jButtonDeselectFields_actionPerformed(ActionEvent e) {
    Object[] selectedValues=jListSelectedFields.getSelectedValues();
    if(this.jListSelectedFields.getSelectedIndices().length > 0) {
      int[] tmp=jListSelectedFields.getSelectedIndices();
      int[] selectedIndices=jListSelectedFields.getSelectedIndices();
      for(int i=tmp.length-1;i >= 0;i--) {
        selectedIndices=jListSelectedFields.getSelectedIndices();
        modelSelected.removeElementAt(selectedIndices[i]);
      }
    }

    int pos=jListHeaderFields.getModel().getSize();
    for(int i=0;i < selectedValues.length;i++) {
      String item=(String)selectedValues[i];
      modelHeader.add(pos,item);
      pos++;
    }
  }

  /**
   * Only a single selection can move; more than one shows a warning, and none or index 0 does
   * nothing. For example, with index 2 selected, the items at 1 and 2 swap and the selection
   * follows to 1.
   */
  void jButtonUpField_actionPerformed(ActionEvent e) {
    int[] selectedIndices=jListSelectedFields.getSelectedIndices();
    if(selectedIndices.length > 1) {
      new cariInfoDialog(null,"Selezionare un soloo campo","Attenzione!").show();
      return;
    }
    if(selectedIndices.length==1) {
      int selectedIndex=selectedIndices[0];
      if(selectedIndex > 0) {
        String item1=(String)modelSelected.getElementAt(selectedIndex);
        String item2=(String)modelSelected.getElementAt(selectedIndex-1);
        modelSelected.set(selectedIndex-1,item1);
        modelSelected.set(selectedIndex,item2);
        jListSelectedFields.setSelectedIndex(selectedIndex-1);
      }
    }
  }

  /**
   * Same rules as the up button, in the other direction; the last item stays where it is.
   */
  void jButtonDownField_actionPerformed(ActionEvent e) {
    int[] selectedIndices=jListSelectedFields.getSelectedIndices();
    if(selectedIndices.length > 1) {
      new cariInfoDialog(null,"Selezionare un soloo campo","Attenzione!").show();
      return;
    }
    if(selectedIndices.length==1) {
      int selectedIndex=selectedIndices[0];
      if(selectedIndex < modelSelected.size()-1) {
        String item1=(String)modelSelected.getElementAt(selectedIndex);
        String item2=(String)modelSelected.getElementAt(selectedIndex+1);
        modelSelected.set(selectedIndex+1,item1);
        modelSelected.set(selectedIndex,item2);
        jListSelectedFields.setSelectedIndex(selectedIndex+1);
      }
    }
  }

  /**
   * Adds every name except the "#" markers to the left list, keeping their order. Both lists get a
   * fixed cell width of 12 pixels per character of the longest name; for example, a 7-character
   * longest name gives 84.
   */
  private void populateList(String[] values) {
    int cellWidth=0;
    int rowNumber=0;
    // le colonne nascoste sono marcate con "#"
    for(int i=0;i < values.length;i++) {
      if(!values[i].equals("#")) {
        modelHeader.add(rowNumber,values[i]);

        rowNumber++;
        if(values[i].length() > cellWidth)
          cellWidth=values[i].length();
      }
    }
    jListSelectedFields.setFixedCellWidth(cellWidth*12);
    jListHeaderFields.setFixedCellWidth(cellWidth*12);
  }

  /**
   * Does anything only when the model is a cariStringTableModel; for any other model the arrays
   * and the map stay unset and both lists stay empty.
   */
  private void initData(JCariTable table,String[] hiddenColumns) {
    
    int hiddenColumnsCounter=0;
    
    if (hiddenColumns!=null)
      hiddenColumnsCounter=hiddenColumns.length;
	
    TableModel model=table.getModel();
    if(model instanceof cariStringTableModel) {
      cariStringTableModel cariTableModel=(cariStringTableModel)model;
            
      String headers=cariTableModel.getColumnHeaders();
      String dbNames=cariTableModel.getColumnDB();            
      
      // Headers and DB names are split with the model's separator, and StringTokenizer skips empty
      // tokens. Each header consumes one DB token, so fewer DB names than headers throws
      // NoSuchElementException.
      StringTokenizer st1=new StringTokenizer(headers,cariTableModel.getSeparator());
      StringTokenizer st2=new StringTokenizer(dbNames,cariTableModel.getSeparator());                                   

      columnNames=new String[st1.countTokens()];
      queryFields=new String[st2.countTokens()];

      namesFields=new Hashtable();

      int i=0;            
      while(st1.hasMoreTokens()) {         

        columnNames[i]=st1.nextToken();

        boolean toPut=true;

        if ( (hiddenColumns!=null) && (hiddenColumns.length>0) ) {         
          for(int j=0;j < hiddenColumns.length;j++) {     
          // Names are compared after trimming, and setting j to the array length ends the loop at
          // the first match.
          if(hiddenColumns[j].trim().equals(columnNames[i].trim())) {      
            toPut=false;
            j=hiddenColumns.length;           
          }
         }
        }

        if (toPut) {
          queryFields[i]=st2.nextToken();
          namesFields.put(columnNames[i],queryFields[i]);
	      System.out.println("In Array la coppia: "+columnNames[i]+" - "+queryFields[i]);
        } 
        else {
          columnNames[i]="#";
          // The DB token is consumed even for a hidden column so that later headers stay paired
          // with their own DB names.
          queryFields[i]=st2.nextToken();
          System.out.println("Non in Array la coppia: "+columnNames[i]+" - "+queryFields[i]);

        }
        
        i++;               
      }
      populateList(columnNames);     
    }
  }

  public static void main(String[] args) {
  }

  /**
   * Builds the order string from the right list, top to bottom. For example, headers that map to
   * NOME and DT give "NOME,DT,", and the trailing comma is then cut to leave "NOME,DT". An empty
   * list leaves "", because lastIndexOf returns -1.
   */
  void JButtonOrder_actionPerformed(ActionEvent e) {

    String desOrder="";
    String columnName,dbField;
    int size=modelSelected.getSize();

    for(int i=0;i < size;i++) {

      columnName=(String)modelSelected.getElementAt(i);

      dbField=(String)namesFields.get(columnName);
      desOrder=desOrder+dbField+",";
    }
    if(desOrder.lastIndexOf(",") > 0) {
      desOrder=desOrder.substring(0,desOrder.lastIndexOf(","));
    }      	

    jCariTextFieldOrdinamento.setUnmaskedText(desOrder);

    System.out.println("Settato ordinamento: "+desOrder);

    // The page position is reset before the event fires, so the listener reacts with the paginator
    // on its first page.
    jCariPaginate.firstPage();
    
    ctc.notifyGenericEvent("query_called");
    
    dispose();
  }

  /**
   * A click on the left list only prints a line to standard output; selection itself is handled by
   * the JList.
   */
  void jListHeaderFields_mouseClicked(MouseEvent e) {
    System.out.println("Pippo");
  }


}
