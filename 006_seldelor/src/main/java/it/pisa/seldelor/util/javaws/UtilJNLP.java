/*
 * Deletes certain .jnlp files from the process's working directory when the applet was started
 * with parameter start_from_jnlp equal to "yes". eliminaFileJNLP resolves the canonical current
 * directory, gets its .jnlp files from getFileJNLP and deletes those whose lowercased name starts
 * with "sins" or "inva". Any exception is printed and swallowed.
 */
package it.pisa.seldelor.util.javaws;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JApplet;

public class UtilJNLP {

	public static void eliminaFileJNLP(JApplet myApplet)
	{
		try
		{
			
			String start_from_jnlp = myApplet.getParameter( "start_from_jnlp" );
			System.out.println("############ start_from_jnlp :" + start_from_jnlp);
			if(start_from_jnlp!=null && start_from_jnlp.equals("yes") )
			{
				String current = new java.io.File( "." ).getCanonicalPath();
				// File.listFiles returns null when the path cannot be listed as a directory;
				// files.length then throws, and the catch below handles it.
				java.io.File[] files = getFileJNLP( current );
				for(int i=0;i<files.length;i++){
					String nomeFile=files[i].getName();
					nomeFile=nomeFile.toLowerCase();
					if(nomeFile.startsWith("sins") || nomeFile.startsWith("inva"))
					{
						System.out.println("############ ELIMINO :" + files[i].getPath());
						files[i].delete();
					}
				}
			}
		}catch(Exception e)
		{
			System.out.println("Fallito eliminaFileJNLP - Exception:"+e);
		}
	}


	public static File[] getFileJNLP( String dirName){
		
		File dir = new File( dirName);
		
		return dir.listFiles( new FilenameFilter() {
			public boolean accept (File dir, String filename)
			{
				// Case-sensitive, so "X.JNLP" is not listed, although the prefix check above
				// ignores case.
				return filename.endsWith( ".jnlp");
			}
		});
	}
}
