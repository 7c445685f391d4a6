/*
 * Holds an HTTP message body in several lazily derived forms: raw bytes, decoded string, MIME
 * multipart, extracted XML text and parsed DomMessage. It also carries the status and content
 * type, plus headers inherited from HttpHeaders. Each getter returns its cached form or builds it
 * from another form and caches it. The byte and string setters clear every other form through
 * clear, so those forms are rebuilt from the new value. The charset comes from the content type's
 * charset= parameter, with UTF-8 as the fallback.
 */
package it.pisa.seldelor.http;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpContent extends HttpHeaders
{

    private static final Log LOG = LogFactory.getLog(HttpContent.class);

    private int httpReturnStatus;
    private String contentType;
    /**
     * Cached once derived from contentType; setContentType does not reset it, so it reflects the
     * content type at first lookup unless setCharset overrides it.
     */
    private String charset;

    private byte[] bodyBytes;
    private String bodyString;
    private String xmlString;
    private DomMessage dom;
    private MimeMultipart multipart;

    // constructors

    public HttpContent()
    {
    }
    public HttpContent(byte[] newBodyBytes, String newContentType)
    {
        this.bodyBytes = newBodyBytes;
        this.contentType = newContentType;
    }
    public HttpContent(String newBodyString, String newContentType)
    {
        this.bodyString = newBodyString;
        this.contentType = newContentType;
        // Bytes are encoded with the charset declared in the content type (UTF-8 if none).
        try {
            this.bodyBytes = getBodyBytes();
        } catch (Exception ex) {
            // Falls back to the platform default encoding when charset lookup or encoding throws.
            this.bodyBytes = bodyString.getBytes();
        }
    }

    public HttpContent(int newHttpReturnStatus)
    {
        this.httpReturnStatus = newHttpReturnStatus;
    }

    /**
     * Drops every body form but keeps the status, content type, charset and headers.
     */
    private void clear()
    {
        this.bodyBytes = null;
        this.bodyString = null;
        this.xmlString = null;
        this.dom = null;
        this.multipart = null;
    }

    // getters, setters

    public int getHttpReturnStatus()
    {
        return httpReturnStatus;
    }
    public void setHttpReturnStatus(int newHttpReturnStatus)
    {
        this.httpReturnStatus = newHttpReturnStatus;
    }

    public String getContentType()
    {
        return contentType;
    }
    public void setContentType(String newContentType)
    {
        this.contentType = newContentType;
    }

	public String getCharset() {
		// Returns the cached or explicitly set value, or null when there is no content type to
		// parse.
		if (charset != null || this.contentType == null)
			return charset;
		// Content-Type: text/html; charset=ISO-8859-4
		final int charsetPos = this.contentType.indexOf("charset=");
		if (charsetPos >= 0) {
			final int startChar = charsetPos + "charset=".length();
			// For example, "text/html; charset=iso-8859-4; x=y" gives ISO-8859-4: the value runs
			// to the next ';' or to the end, and is trimmed and upper-cased. Without charset= the
			// field stays null, so the scan repeats on each call.
			final int semicolon = this.contentType.indexOf(';', startChar);
			if (semicolon >= 0) {
				charset =
					this.contentType.substring(
						startChar, semicolon
					).trim().toUpperCase();
			} else { // assume this is the last attribute
				charset =
					this.contentType.substring(
						startChar
					).trim().toUpperCase();
			}
		}
		return charset;
	}
	public String getCharsetOrUtf8() {
		final String cs = getCharset();
		if (cs != null)
			return cs;
		return "UTF-8";
	}
	public void setCharset(String myCharset) {
		this.charset = myCharset;
	}

    public byte[] getBodyBytes()
    throws    java.io.IOException,
            MessagingException
    {
        // Sources in order: cached bytes, then the string encoded with the declared charset or
        // UTF-8, then the serialised multipart; returns null if none exists.
        if (bodyBytes != null) {
            return bodyBytes;
        } else if (bodyString != null) {
            byte[] bytes;
            final String str = bodyString;
            String cs = getCharsetOrUtf8();
            try {
                bytes = str.getBytes(cs);
                bodyBytes = bytes;
                return bytes;
            } catch (java.io.UnsupportedEncodingException ex) {
                LOG.warn(new StringBuffer("failed to convert HttpContent String to bytes with charset = ").append(cs).toString());
                try {
                    cs = "UTF-8";
                    return str.getBytes(cs);
                } catch (java.io.UnsupportedEncodingException ex2) {
                    LOG.warn(new StringBuffer("failed to convert HttpContent String to bytes with charset = ").append(cs).toString());
                    return str.getBytes();
                }
            }
        } else if (multipart != null) {
            final MimeMultipart m = multipart;
            final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            m.writeTo(out);
            final byte[] bytes = out.toByteArray();
            bodyBytes = bytes;
            return bytes;
        } else {
            return null;
        }
    }
    public void setBodyBytes(byte[] myBodyBytes)
    {
        clear();
        this.bodyBytes = myBodyBytes;

    }

    /**
     * Decodes the cached bytes with the declared charset, trying UTF-8 and then ISO-8859-1 on
     * failure, and caches the result. Returns null when there are no bytes, including when the
     * body exists only as a multipart.
     */
    public String getBodyString()
    {
        String str;
        if (bodyString != null) {
            return bodyString;
        } else {
            String cs = getCharsetOrUtf8();
            final byte[] bytes = bodyBytes;
            if (bodyBytes != null) {
                try {
                    str = new String(bytes, cs);
                } catch (java.io.UnsupportedEncodingException ex) {
                    try {
                        LOG.warn(new StringBuffer("failed to convert HttpContent bytes to String with charset = ").append(cs).toString());
                        cs = "UTF-8";
                        str = new String(bytes, cs);
                    } catch (Exception ex2) {
                        try {
                            LOG.warn(new StringBuffer("failed to convert HttpContent bytes to String with charset = ").append(cs).toString());
                            cs = "ISO-8859-1";
                            str = new String(bytes, cs);
                        } catch (java.io.UnsupportedEncodingException ex3) {
                            // impossible
                            LOG.warn(new StringBuffer("failed to convert HttpContent bytes to String with charset = ").append(cs).toString());
                            str = new String(bytes);
                        }
                    }
                }
                this.bodyString = str;
                return str;
            } else {
                return null;
            }
        }
    }
    public void setBodyString(String myBodyString)
    {
        clear();
        this.bodyString = myBodyString;
    }

    public MimeMultipart getMimeMultipart()
    throws    MessagingException
    {
        MimeMultipart m;
        if (multipart != null) {
            m = multipart;
        } else {
            m = null;
            // Parsing happens only when bytes exist and the trimmed content type starts with
            // multipart. A parsed object is cached; otherwise every call returns null again.
            if ((bodyBytes != null) && (contentType != null) && contentType.trim().startsWith("multipart")) {
                final DataSource ds = new InputStreamDataSource(new java.io.ByteArrayInputStream(bodyBytes), null, contentType);
                m = new MimeMultipart(ds);
                multipart = m;
            }
        }
        return m;
    }

    public String getXmlString()
    throws    MessagingException,
            java.io.IOException
    {
        String xml = null;
        if (xmlString != null) {
            xml = xmlString;
        } else {
            // For a multipart body, the first part whose type starts with text/ is taken and its
            // content cast to String; if no such part exists the result is null and nothing is
            // cached. A plain body returns the body string, which is not stored in xmlString.
            final MimeMultipart m = getMimeMultipart();
            if (m == null) {
                xml = getBodyString();
            } else {
                int nParti = m.getCount();
                int i;
                for (i = 0; i < nParti; i++) {
                    BodyPart bodyPart = m.getBodyPart(i);
                    String contentTypeP = bodyPart.getContentType();
                    if (contentTypeP.startsWith("text/")) {
                        xmlString = (String) bodyPart.getContent();
                        xml = xmlString;
                        break;
                    }
                }
            }
        }
        return xml;
    }
    public DomMessage getBodyDom()
    throws    Exception
    {
        DomMessage domMessage;
        if (this.dom != null) {
            domMessage = this.dom;
        } else {
            // Built from getXmlString and cached until one of the setters clears it.
            domMessage = new DomMessage(getXmlString());
            this.dom = domMessage;
        }
        return domMessage;
    }
    public void setXmlString(String xml)
    throws    MessagingException
    {
        this.bodyBytes = null;
        this.bodyString = null;
        this.xmlString = null;
        this.dom = null;

        final MimeMultipart m = getMimeMultipart();
        if (m == null) {
            this.bodyString = xml;
        } else {
            int nParti = m.getCount();
            int i;
            for (i = 0; i < nParti; i++) {
                BodyPart part = m.getBodyPart(i);
                String contentTypeP = part.getContentType();
                if (contentTypeP.startsWith("text/")) {
                    // Setting both the content and the part's Content-Type header keeps the
                    // declared type when getBodyBytes later serialises the multipart.
                    part.setContent(xml, contentTypeP);
                    part.addHeader("Content-Type", contentTypeP);
                    break;
                }
            }
        }
    }

}
