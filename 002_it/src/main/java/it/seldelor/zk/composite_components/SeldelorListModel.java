/*
 * ZK ListModelList subclass whose constructors both pass straight to the parent. One builds an
 * empty model and the other fills it from the given collection of rows.
 */
package it.seldelor.zk.composite_components;

import java.util.Collection;

import org.zkoss.zul.ListModelList;

/** Modello delle griglie: le righe da mostrare. */
public class SeldelorListModel<E> extends ListModelList<E> {

	private static final long serialVersionUID = 1L;

	public SeldelorListModel() {
		super();
	}

	public SeldelorListModel(Collection<? extends E> righe) {
		super(righe);
	}
}
