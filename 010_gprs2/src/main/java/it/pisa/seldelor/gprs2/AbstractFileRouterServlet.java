package it.pisa.seldelor.gprs2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

public class AbstractFileRouterServlet extends AbstractRouterServlet {

	
	
	private static final long serialVersionUID = 7945657003033708236L;


	protected AbstractFileRouterServlet(String myServletName) {
		 super(myServletName);
	}
	
	
	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Legge il file indicato (che si suppone sia un file testo) 
	 * e restituisce un array di String con le righe del file.
	 * 
	 * Il percorso del file è riferito al parametro di inizializzazione "inputFileDirectoryPath"
	 * del ServletContext, se non è specificato si suppone /tmp
	 * 
	 * Nel caso di un valore nullo o stringa vuota di filein restituisce un
	 * array vuoto (come se il file fosse vuoto)
	 * 
	 * @param filein The file to elaborate.
	 * @return the Object[] containing the input data (each Object is the String read from the file)
	 */                                                 
	protected Object[] elaboraFileIn(String filein) throws Exception {
		// file is not present
		if( filein == null || filein.trim().length() == 0) return EMPTY_ARRAY;
		// reading file
		ArrayList vfin = new ArrayList();
		String dirName = getServletContext().getInitParameter("inputFileDirectoryPath");
		if( dirName == null) dirName = "/tmp";
		File baseDir = new File(dirName, ".").getCanonicalFile();
		File inputFile = new File(dirName, filein).getCanonicalFile();
		if (!isInside(baseDir, inputFile)) {
			throw new FileNotFoundException(filein);
		}
		FileReader in = new FileReader(inputFile);
		try {
			BufferedReader bin = new BufferedReader(in);
			String s;
			while ((s = bin.readLine()) != null) {
						vfin.add(s);
			}
		}finally{
			in.close();
		}

		return vfin.toArray();
	}

	private static boolean isInside(File baseDir, File file) {
		String base = baseDir.getPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return file.getPath().startsWith(base);
	}



	
	
	
}
