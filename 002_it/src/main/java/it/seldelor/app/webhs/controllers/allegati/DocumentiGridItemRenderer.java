/*
 * Renders each row of a document listbox one cell per list header, so cells line up with the
 * columns. Before building cells, render makes sure the extra delete and edit button columns have
 * been added to the header once; cells that fall under those columns get a button instead of a
 * text label. A column named "icona" shows an image whose path get resolves from a file extension
 * through the shared icons.properties table and a cache that grows as lookups happen.
 */
package it.seldelor.app.webhs.controllers.allegati;

import it.seldelor.app.webhs.Icons;
import it.seldelor.zk.composite_components.SeldelorDatebox;
import it.seldelor.zk.composite_components.SeldelorListbox;
import it.seldelor.zk.composite_components.SeldelorListheader;
import it.seldelor.zk.generic_controllers.SeldelorGridItemRenderer;
import it.seldelor.zk.util.UtilForGridRenderer;
import it.pisa.seldelor.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.sys.ComponentsCtrl;
import org.zkoss.zul.Image;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class DocumentiGridItemRenderer extends SeldelorGridItemRenderer {

	/**
	 * Loaded once per class from icons.properties on the classpath. A missing file or an
	 * IOException (only printed) leaves the table empty, so lookups then return null.
	 */
	private static final Properties files = new Properties();
	/**
	 * Cache from lowercased extension to the resolved "~./icons/" path, filled only by get.
	 */
	private static final HashMap<String, String> icons = new HashMap<String, String>();
	static {
		InputStream in = null;
		try {
			in = Icons.class.getClassLoader().getResourceAsStream("web/icons/icons.properties");
			if (in != null) files.load(in);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			IO.try_close(in);				
		} 
	}
	@Override
	public void render (Listitem item, Object myData, int index) throws Exception {
		// One scratch datebox is handed to the value lookup for every column of this row.
		SeldelorDatebox temp = new SeldelorDatebox();
		ComponentsCtrl.applyForward(item, "onDoubleClick=onDoubleClickedItem");

		SeldelorListbox listbox = (SeldelorListbox)item.getParent();
		Listhead listhead = listbox.getListhead();
		// Runs on every row, but the flags it sets mean the header columns are attempted only once
		// per renderer.
		appendHeadForButtons(listbox);
		Hashtable<String, ?> data = UtilForGridRenderer.getDataSetAttribute(item, myData); 

		if (listhead != null){

			boolean column_editable = false;
			String column_type = "";
			String dbName = "";
			String valCorr = "";

			for (Object header : listhead.getChildren()) {

				dbName = ((SeldelorListheader)header).getDb_name();
				column_editable = ((SeldelorListheader)header).isColumn_editable();
				column_type = ((SeldelorListheader)header).getColumn_type();

				valCorr = UtilForGridRenderer.getValoreCorrente(temp, data, dbName);
				// A column gets an editable component only when it is flagged editable and also
				// has a non-empty type; otherwise it gets a plain text cell.
				if (column_editable && !column_type.equals("")) {
					//metodo che appende alla cella il componente (puo' essere textbox, combo ecc...)
					UtilForGridRenderer.appendEditableComponent(item, data, (SeldelorListheader)header, valCorr, eventListener);
				} else {

					Listcell lc = new Listcell(valCorr);

					// With a maxlength of 10, a 25-character value gets its full text as a
					// tooltip.
					if ((header instanceof Listheader) && (((Listheader)header).getMaxlength() > 0) && valCorr.length() > ((Listheader)header).getMaxlength()){ 

						lc.setTooltiptext(valCorr);
					}
					// In this column the value is an extension key, so the label is cleared and
					// the icon path from get is shown instead.
					if (dbName.equals("icona")) {
						lc.setLabel(null);
						Image image = new Image();
						lc.setImage(get(valCorr));
						lc.appendChild(image);
						lc.setStyle("text-align: center;");
					}
					// colDel and colEdt are the header objects stored as listhead attributes when
					// those columns were added.
					if(addedHeadDel && (header instanceof SeldelorListheader) && (header.equals(listbox.getListhead().getAttribute("colDel")))){
						UtilForGridRenderer.appendBtnFormGridDelete(item);
					} else if(addedHeadEdt && (header instanceof SeldelorListheader) && (header.equals(listbox.getListhead().getAttribute("colEdt")))){
						UtilForGridRenderer.appendBtnFormGridEdit(item);
					} else {
						item.appendChild(lc);
					}
				}
			}
		}
	}

	/**
	 * Synchronized because the cache is static and shared by all renderers. For "PDF", the key
	 * becomes "pdf"; on a cache miss it is looked up in the properties and then cached. An unknown
	 * non-empty key falls back to the "" entry. That result is not cached under the unknown key,
	 * so the same lookup runs again next time.
	 */
	public static synchronized String get(String ext) {
		if (ext != null) {
			ext = ext.toLowerCase();
		}

		String icon;
		if ((icon = icons.get(ext)) != null) {
			return icon;
		}
		
		String image_file = files.getProperty(ext);
		
		if (image_file == null && ext.length() != 0) {
			return get("");
		}
		
		if (image_file == null) {
			return null;
		}
		
		icon = new StringBuilder("~./icons/").append(image_file).toString();
		icons.put(ext, icon);
		return icon;
	}
	/**
	 * Both flags are set even when nothing was appended. If the delete step throws, neither flag
	 * changes and the edit step is skipped; the next rendered row tries both again.
	 */
	protected void appendHeadForButtons(SeldelorListbox listbox){
		try {
			if(!addedHeadDel) {
				appendHeadForBtnFormGridDelete(listbox, true);
				addedHeadDel = true;
			}
			if(!addedHeadEdt) {
				appendHeadForBtnFormGridEdit(listbox);
				addedHeadEdt = true;
			}
		} catch(Exception ex) {
			logger.warn("NON  E' STATO POSSIBILE APPENDERE LE COLONNE PER BtnFormGridDelete e BtnFormGridEdit ALLA GRIGLIA id: "+listbox.getId());
		}
	}
	/**
	 * The column is added only when the space owner is a Window carrying MY_CONTROLLER,
	 * deletableButton is true and the listbox asks for in-row delete. The toolbar delete button is
	 * then detached, so delete is offered only in rows.
	 */
	public static void appendHeadForBtnFormGridDelete(SeldelorListbox listbox, boolean deletableButton) throws Exception{
		if(listbox.getSpaceOwner() instanceof Window) {
			Window myWin = (Window)listbox.getSpaceOwner();
			Object ctrl  = myWin.getAttribute("MY_CONTROLLER");
			if (ctrl != null && deletableButton){
				Component btDelFromToolbar = myWin.getFellowIfAny("btn_formgrid_delete");
				if (listbox.isShowBtnDeleteInRow()){
					SeldelorListheader colDel = new SeldelorListheader();
					colDel.setLabel("");
					colDel.setWidth("30px");
					listbox.getListhead().setAttribute("deletable", true);
					listbox.getListhead().setAttribute("colDel",    colDel);
					listbox.getListhead().appendChild(colDel);
					// Forces the header to redraw with the new column.
					listbox.getListhead().invalidate();
		
					if (btDelFromToolbar!=null)
						btDelFromToolbar.detach();
				}
			}
		}
	}
	/**
	 * Mirrors the delete case, with no extra flag, using the edit settings and the
	 * btn_formgrid_edit toolbar button.
	 */
	public static void appendHeadForBtnFormGridEdit(SeldelorListbox listbox) throws Exception{
		if(listbox.getSpaceOwner() instanceof Window) {
			Window myWin = (Window)listbox.getSpaceOwner();
			Object ctrl  = myWin.getAttribute("MY_CONTROLLER");
			if (ctrl != null){
				Component btEdtFromToolbar = myWin.getFellowIfAny("btn_formgrid_edit");
				if (listbox.isShowBtnEditInRow()){
					SeldelorListheader colEdt = new SeldelorListheader();
					colEdt.setLabel("");
					colEdt.setWidth("30px");
					listbox.getListhead().setAttribute("editable", true);
					listbox.getListhead().setAttribute("colEdt",   colEdt);
					listbox.getListhead().appendChild(colEdt);
					listbox.getListhead().invalidate();
		
					if (btEdtFromToolbar!=null)
						btEdtFromToolbar.detach();
				}
			}
		}
	}
}
