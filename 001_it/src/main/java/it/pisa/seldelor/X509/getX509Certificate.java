/*
 * Reads the client certificate array that the servlet container stores as a request attribute, and
 * extracts an identifier from the CN of the first certificate's text form. getCertificate returns
 * the first element of that array, returns null when the attribute is not an array, and throws
 * when the attribute is absent. getCNCertificate passes that certificate's toString() to prendiCN,
 * which picks one of three CN layouts.
 */
package it.pisa.seldelor.X509;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class getX509Certificate {

    public static String prendiCN(String c) {
        if (c == null) {
            return null;
        }
        int pos = c.indexOf("CN=");
        if (pos < 0) {
            return null;
        }
        // Keeps everything after the first "CN=" in the whole certificate text, so CN still
        // carries the following attributes and lines.
        String CN = c.substring(pos + 3);

        // controlla se il CN inizia con il CF (16 caratteri) seguito da ':'
        // oppure se il CF, preceduto da un carattere, è seguito da '/'
        // oppure altro
        if (CN.charAt(16) == ':') {
            // Layout "<16 chars>:...", e.g. "AAAAAAAAAAAAAAAA:x" gives "AAAAAAAAAAAAAAAA".
            return CN.substring(0, 16);
        } else if (CN.charAt(17) == '/') {
            // Layout "<1 char><16 chars>/...", e.g. "xBBBBBBBBBBBBBBBB/y" gives the 16 characters
            // after the leading one.
            return CN.substring(1, 17);
        } else {
            // The issuer marker is searched in the full text c, not in the trimmed CN.
            if (c.indexOf("Issuer: CN=InfoCamere Servizi") > -1) {
                // ritorno l'id di authenticate tra i primi caratteri
                StringTokenizer parti = new StringTokenizer(CN, "/");
                String DN = parti.nextToken();
                // Returns the part before the first '/' without its first character, e.g.
                // "#id/rest" gives "id".
                return DN.substring(1);
            } else {
                // Cuts the CN at its first comma, then returns the third '/'-separated token.
                // StringTokenizer skips empty tokens, so "a//b/c/d" gives "c".
                CN = CN.substring(0, CN.indexOf(","));

                StringTokenizer parti = new StringTokenizer(CN, "/");
                parti.nextToken();
                parti.nextToken();
                return parti.nextToken();
            }
        }
    }

    public static String getCNCertificate(HttpServletRequest request) throws  CertificateException, IOException {
        X509Certificate cert = getCertificate(request);
        if(cert == null)
            return null;

        return prendiCN(cert.toString());
    }

    public static X509Certificate getCertificate(HttpServletRequest request) throws  CertificateException, IOException{
        String cfStr = null;
        String dnOp = null;
        // Standard servlet attribute under which the container exposes the client certificate
        // chain.
        Object obj = request.getAttribute("javax.servlet.request.X509Certificate");

        if (obj != null) {
        if(obj instanceof X509Certificate[])
            {
            X509Certificate certifs[] = (X509Certificate[])obj;
            int i;
            for (i=0; i<certifs.length; i++) {
                obj = certifs[i];

                if(obj == null)
                     cfStr = null;
                else{
                    if(obj instanceof X509Certificate){
                    X509Certificate cert = (X509Certificate)obj;
                    cfStr = cert.toString();
                    }
                }
            }
            // The loop does not change which certificate is returned; element 0 is returned.
            return certifs[0];
            }

        return null;
        } else {
            // A missing attribute is reported as an exception, unlike a non-array attribute, which
            // yields null.
            throw new CertificateException("Certificato assente.\n<br> E' necessario identificarsi attraverso login e password o fornire un certificato X509 valido.");
        }
    }

    public static void main(String[] args) {
    }

}
