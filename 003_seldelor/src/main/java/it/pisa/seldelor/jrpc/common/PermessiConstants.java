/*
 * Single-character permission codes passed as the rwd argument of Permessi.check_permesso.
 */
package it.pisa.seldelor.jrpc.common;

public interface PermessiConstants {
	public static final char PERMISSION_READ = 'R';
	public static final char PERMISSION_WRITE = 'W';
	public static final char PERMISSION_DELETE = 'D';

}
