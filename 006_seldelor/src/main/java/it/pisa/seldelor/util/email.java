package it.pisa.seldelor.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps SMTP settings in prop and the credentials in fields, and reuses both on every send of the
 * same instance.
 */
public class email {
  private static String ver = "6- ";

  private static final Log LOG = LogFactory.getLog(email.class);

  Properties prop = null;
  String fromAdd =null;

  String signature = "";
  boolean isHtml = false;
  // array di destinatari in copia
  String[] cc = null;
  // array di destinatari in copia non visibile
  String[] bcc = null;
  /** impostato con il setter oppure recuperato dalla mappa dei server */
  String userSmtpName = null;
  String pwdSmtpName = null;

  /** mappa host -> {utente, password cifrata} letta dal file di properties dei server di posta */
  Hashtable server_map = null;


public email(String host, String port) {
  this();
  setHost(host);
  setPort(port);
}


public email() {
  prop = new Properties( );
  // Makes JavaMail print the SMTP dialogue for every session built from prop.
  prop.put("mail.debug", new Boolean(true));

  // leggo il file di properties con i server di posta
  Properties mailProperties = new Properties( );
  // If the file is missing or unreadable, server_map stays null and no credential lookup ever
  // happens.
  boolean canRead = check_and_load("/home/seldelor/applicazioni/mail_server.properties", mailProperties);
  if (canRead) {
    server_map = new Hashtable( );
    // Entries are read as mail_host1..mail_host10 with matching mail_userN and mail_passwordN.
    // Gaps are allowed, numbers above 10 are ignored, and a repeated host keeps the later entry.
    for (int i=1; i<=10; i++) {
      String mail_host = (String) mailProperties.get(new StringBuffer("mail_host").append(i).toString());
      String mail_user = (String) mailProperties.get(new StringBuffer("mail_user").append(i).toString());
      String mail_password = (String) mailProperties.get(new StringBuffer("mail_password").append(i).toString());
      if (mail_host != null) {
        server_map.put(mail_host, new String[] {mail_user, mail_password});
      }
    }
  }
}


  public void setHost(String h) {
    prop.put("mail.smtp.host", h);
  }


  public void setPort(String p) {
    prop.put("mail.smtp.port", p);
  }


  public void setFrom(String add) {
    fromAdd = add;
  }


  public void setSignature(String ss) {
    signature = ss;
  }


/** setta il contenuto dell'email a text/html
    mentre all'inizio viene settato a text/plain
  */
  public void setHtml() {
    isHtml = true;
  }


  public void setText() {
    isHtml = false;
  }


public int send(String fromAdd, String [] toAdd, String subject, String body, String directory, String[] attachFiles)
  throws Exception {
   String punto = new StringBuffer(ver).append("send1 ").toString();

   int errore = 0;
   Session mailSession = null;
  // recupero user e password associati se presenti in mappa
  if (server_map != null && userSmtpName == null && pwdSmtpName == null) {
    String current_host = (String)prop.get("mail.smtp.host");
    userSmtpName = this.getUserSmtpNameFromMap(current_host);
    pwdSmtpName = this.getPwdSmtpNameFromMap(current_host);
  }
  // Authentication requires both values to pass ISASUtil.valida, and it also turns on STARTTLS.
  // These entries remain in prop for every later send on this instance.
  if (ISASUtil.valida(userSmtpName) && ISASUtil.valida(pwdSmtpName)) {
    LOG.trace(new StringBuffer(punto).append(" CON AUTENTICAZIONE userSmtpName>").append(this.userSmtpName).append("<").toString());
    // controlla autenticazione
    prop.put("mail.smtp.auth", "true");
    prop.put("mail.smtp.starttls.enable","true");
    // inserisce authenticator
    SMTPAuthenticator auth = new SMTPAuthenticator(userSmtpName, pwdSmtpName);
    mailSession = Session.getInstance( prop, auth );
  } // fine autenticazione valida
  else {
    LOG.trace(new StringBuffer(punto).append(" SENZA AUTENTICAZIONE ").toString());
    mailSession = Session.getInstance( prop, null );
  }

  MimeMessage msg = new MimeMessage( mailSession );

  msg.setFrom( new InternetAddress( fromAdd ) );

  // Only the first 256 entries are converted. Null entries and indexes from 256 on are skipped.
  Address [] indirizzi = new Address[toAdd.length];
  int pos = 0;
  try {
    for (int i=0; i<toAdd.length && i<256; i++) {
      LOG.debug(new StringBuffer("send(): aggiungo indirizzo ").append(toAdd[i]).toString());
      if (toAdd[i] != null)
         indirizzi[pos++] = new InternetAddress( toAdd[i] );
    }
  } catch (ArrayIndexOutOfBoundsException aiob) {
    LOG.error(new StringBuffer("email.send(): aggiungendo indirizzi ").append(aiob).toString());
  }
  //adds the recipients
  msg.setRecipients(Message.RecipientType.TO, Arrays.copyOf(indirizzi, pos) );

  //sets the subject of the mail
  msg.setSubject(subject);
  //adds the date to the mail
  msg.setSentDate(new Date());
  //create and fill the first message part
  if (attachFiles != null && attachFiles[0] != null) {
    MimeBodyPart bodyPart1 = new MimeBodyPart();
    // In this branch the signature is not appended and isHtml is ignored, so the body always goes
    // as plain text.
    bodyPart1.setText(body);
    //sets the multipart
    MimeBodyPart [] attachment = new MimeBodyPart[ attachFiles.length ];
    Multipart multipart = new MimeMultipart();
    multipart.addBodyPart( bodyPart1 );
    //adds file to the message
    try {
    for (int i=0; i<attachFiles.length; i++) {
      if (attachFiles[i] != null) {
        // Directory and name are joined as plain strings, so directory needs its trailing
        // separator. "/tmp/" + "a.pdf" gives "/tmp/a.pdf", while "/tmp" gives "/tmpa.pdf". A null
        // directory becomes the prefix "null".
        File f = new File(new StringBuffer(String.valueOf(directory)).append(attachFiles[i]).toString());
        if (f.isFile()) {
          attachment[i] = new MimeBodyPart();
          DataSource source = new FileDataSource( new StringBuffer(String.valueOf(directory)).append(attachFiles[i]).toString() );
          attachment[i].setDataHandler( new javax.activation.DataHandler(source) );
          attachment[i].setFileName(attachFiles[i]);
          multipart.addBodyPart( attachment[i] );
        }
        else
          errore = -(i + 1);
        }
    }
  } catch (ArrayIndexOutOfBoundsException aiob) {
    LOG.error(new StringBuffer("send(): ").append(aiob).toString());
  }
  //sets the multipart as message content
  msg.setContent(multipart);
  } else {
    // aggiunge firma
    body = new StringBuffer(String.valueOf(body)).append("\n").append(signature).toString();
    // setContent replaces the text just set, so in HTML mode the same string goes as text/html.
    // The "\n" before the signature does not break the line there.
    msg.setText(body);
    if (isHtml)
      msg.setContent(body, "text/html");
  }
  // Send errors propagate to the caller. The return value reports only missing attachment files.
  Transport.send(msg);
  LOG.debug(new StringBuffer("send(): exiting with error code = ").append(errore).toString());
  return errore;
}

public int send(String fromAdd, String listaIndirizziToSend, String subject, String body, String directory, String[] attachFiles)
  throws Exception {
   String punto = new StringBuffer(ver).append("send2 ").toString();

   int errore = 0;
   Session mailSession = null;
  // recupero user e password associati se presenti in mappa
  if (server_map != null && userSmtpName == null && pwdSmtpName == null) {
    String current_host = (String)prop.get("mail.smtp.host");
    userSmtpName = this.getUserSmtpNameFromMap(current_host);
    pwdSmtpName = this.getPwdSmtpNameFromMap(current_host);
  }
  if (ISASUtil.valida(userSmtpName) && ISASUtil.valida(pwdSmtpName)) {
    LOG.trace(new StringBuffer(punto).append(" CON AUTENTICAZIONE userSmtpName>").append(this.userSmtpName).append("<").toString());
    // controlla autenticazione
    prop.put("mail.smtp.auth", "true");
    prop.put("mail.smtp.starttls.enable","true");
    // inserisce authenticator
    SMTPAuthenticator auth = new SMTPAuthenticator(userSmtpName, pwdSmtpName);
    mailSession = Session.getInstance( prop, auth );
  } // fine autenticazione valida
  else {
    LOG.trace(new StringBuffer(punto).append(" SENZA AUTENTICAZIONE ").toString());
    mailSession = Session.getInstance( prop, null );
  }

  MimeMessage msg = new MimeMessage( mailSession );

  msg.setFrom( new InternetAddress( fromAdd ) );

  StringTokenizer st = new StringTokenizer(listaIndirizziToSend, ";");
  String mail = "";
  int numeroMail = st.countTokens();
  Address [] indirizzi = new Address[numeroMail];
  int pos = 0;
  try {
    while (st.hasMoreTokens()) {
      mail = st.nextToken().trim();
      if (ISASUtil.valida(mail)) {
        indirizzi[pos] = new InternetAddress( mail );
        pos++;
      }
    }
  } catch (ArrayIndexOutOfBoundsException aiob) {
    stampa(new StringBuffer("WARNING: email.send Out of Bounds per indirizzi : ").append(aiob).toString());
  }
  //adds the recipients (solo gli indirizzi validi)
  msg.setRecipients(Message.RecipientType.TO, Arrays.copyOf(indirizzi, pos) );

  //sets the subject of the mail
  msg.setSubject(subject);
  //adds the date to the mail
  msg.setSentDate(new Date());
  //create and fill the first message part
  if (attachFiles != null && attachFiles[0] != null) {
    MimeBodyPart bodyPart1 = new MimeBodyPart();
    bodyPart1.setText(body);
    //sets the multipart
    MimeBodyPart [] attachment = new MimeBodyPart[ attachFiles.length ];
    Multipart multipart = new MimeMultipart();
    multipart.addBodyPart( bodyPart1 );
    //adds file to the message
    try {
    for (int i=0; i<attachFiles.length; i++) {
      if (attachFiles[i] != null) {
        File f = new File(new StringBuffer(String.valueOf(directory)).append(attachFiles[i]).toString());
        if (f.isFile()) {
          attachment[i] = new MimeBodyPart();
          DataSource source = new FileDataSource( new StringBuffer(String.valueOf(directory)).append(attachFiles[i]).toString() );
          attachment[i].setDataHandler( new javax.activation.DataHandler(source) );
          attachment[i].setFileName(attachFiles[i]);
          multipart.addBodyPart( attachment[i] );
        }
        else
            errore = -(i + 1);
       }
    }
  } catch (ArrayIndexOutOfBoundsException aiob) {
    LOG.error(new StringBuffer("send(): Out of Bounds : ").append(aiob).toString());
  }
  //sets the multipart as message content
  msg.setContent(multipart);
  } else {
    // aggiunge firma
    body = new StringBuffer(String.valueOf(body)).append("\n").append(signature).toString();
    msg.setText(body);
    if (isHtml)
      msg.setContent(body, "text/html");
  }
  Transport.send(msg);
  LOG.debug(new StringBuffer("send(): exiting with error code = ").append(errore).toString());
 return errore;
}


  private void stampa(String messaggio) {
    LOG.debug(messaggio);

  }


/** invia usando come mittente l'indirizzo impostato con setFrom */
 public int send(String[] toAdd, String subject, String body, String mydir, String[] attachFiles )
   throws Exception {
   // Sends from the address given to setFrom, which is null if setFrom was never called.
   return send(fromAdd, toAdd, subject, body, mydir, attachFiles);
 }


  /**
	 * invia mail con allegati pdf forniti come array di bytes
	 * @return 1 se la mail e` stata inviata, 2 se l'invio e` fallito
	 */
public int sendPdf(Vector attachmentsPdf, String host, int portMail,
    String[] to, String from, String subject, String body, String nomeFileName,
    String protocollo
    ) throws AddressException, MessagingException, IOException {
  int esito=-1;
  String punto = new StringBuffer(ver).append("sendPdf ").toString();
  LOG.info(new StringBuffer(punto).append(" costruisco parametri per mail ").toString());
  LOG.trace(new StringBuffer(punto)
        .append("parametri recuperati>").append(host).append("< portMail>").append(portMail)
        .append("< username>").append(userSmtpName).append("<\n protocollo>").append(protocollo).append("<")
        .append("\nsubject>").append(subject)
        .append("<\n body>").append(body).append("<\n numero allegatiPdf>")
        .append( attachmentsPdf != null? Integer.toString(attachmentsPdf.size()) : " no pdf allegati ")
        .append("< procedo con invio dati userSmtpName>").append(userSmtpName)
        .append("< PORT>").append(portMail).append("<").toString());

  // Create properties for the Session
  Properties props = new Properties( );
  // If using static Transport.send(),
  // need to specify the mail server here
  props.put("mail.smtp.host", host);
  // recupero user e password eventuale in mappa
  if (server_map != null && userSmtpName == null && pwdSmtpName == null) {
    // Credentials are looked up by the host argument of this method.
    String current_host = host;
    userSmtpName = this.getUserSmtpNameFromMap(current_host);
    pwdSmtpName = this.getPwdSmtpNameFromMap(current_host);
  }
  // esiste autenticazione?
  Session session = null;
  if (ISASUtil.valida(userSmtpName) && ISASUtil.valida(pwdSmtpName)) {
    LOG.trace(new StringBuffer(punto).append(" CON AUTENTICAZIONE userSmtpName>").append(this.userSmtpName).append("<").toString());
    // controlla autentificazione
    props.put("mail.smtp.auth", "true");
    props.put("mail.smtp.starttls.enable","true");
    // inserisce authenticator
    SMTPAuthenticator auth = new SMTPAuthenticator(userSmtpName, pwdSmtpName);
    LOG.info(new StringBuffer(punto).append(" userSmtpName =").append(userSmtpName).toString());
    LOG.info(new StringBuffer(punto).append(" pwdSmtpName =").append("***").toString());
    session = Session.getInstance( props, auth );
    } // fine autentificazione valida
  else {
    LOG.trace(new StringBuffer(punto).append(" SENZA AUTENTICAZIONE ").toString());
    session = Session.getInstance( props, null );
  }
  // Define message
  MimeMessage msg = new javax.mail.internet.MimeMessage( session );
  // set array destinatario
  int n = to.length;
  for (int i=0; i<n; i++) {
      LOG.debug(new StringBuffer(punto).append(" destinatario ").append(i).append("-esimo ").append(to[i]).toString());
      msg.addRecipient(Message.RecipientType.TO,new InternetAddress(to[i]));
  }
  // set mail per eventuale carbon copy
  if (cc != null && cc.length > 0) {
    int n1 = cc.length;
    for (int i=0; i<n1; i++) {
      String ccMail = cc[i];
      if (ISASUtil.valida(ccMail))
        msg.addRecipient(Message.RecipientType.CC,new InternetAddress(ccMail));
      else
        LOG.debug(new StringBuffer(punto).append(" indirizzo non valido>").append(ccMail).append("<").toString());
    }
  }
  // set mail per eventuale blind carbon copy
  if (bcc != null && bcc.length > 0) {
      int n1 = bcc.length;
      for (int i=0; i<n1; i++) {
        String bccMail = bcc[i];
        if (ISASUtil.valida(bccMail))
          msg.addRecipient(Message.RecipientType.BCC,new InternetAddress(bccMail));
        else
          LOG.debug(new StringBuffer(punto).append(" indirizzo non valido>").append(bccMail).append("<").toString());
      }
    }

  msg.setFrom(new InternetAddress(from));
  msg.setSubject(subject);

  MimeBodyPart messageBodyPart = new MimeBodyPart();
  MimeBodyPart messagePDFPart = null;
  Multipart multipart = new MimeMultipart();

  // The signature is appended only to the text part, never to the PDFs.
  String corpo = new StringBuffer(String.valueOf(body)).append("\n").append(signature).toString();

  messageBodyPart.setText(corpo, "UTF-8");
   LOG.debug(new StringBuffer(punto).append("inizio a costruire gli allegati ").toString());
  try{
      if (attachmentsPdf!=null){
          // Every PDF gets the same visible file name, nomeFileName. The attachments are added
          // before the text part, so the text part ends up last in the multipart.
          for (int i=0;i<attachmentsPdf.size();i++){
        	  messagePDFPart= new MimeBodyPart();
            // Elements must be byte[]. Any failure stops the remaining attachments, is logged,
            // and the mail is not sent.
            byte[] bytes= (byte[]) attachmentsPdf.get(i);
            messagePDFPart.setDataHandler(new DataHandler(new ByteArrayDataSource("documentazione3.pdf", "application/pdf", bytes)));
            messagePDFPart.setFileName(nomeFileName);
            multipart.addBodyPart(messagePDFPart);
         }


     }
  }catch(Exception e1){
     LOG.error(new StringBuffer(punto).append("problemi nella costruzione degli allegati ").append(e1.getMessage()).toString(), e1);
     return 2;
  }
  LOG.debug(new StringBuffer(punto).append("fine costruzione attach ").toString());
  multipart.addBodyPart(messageBodyPart);
  msg.setContent(multipart);
  // Send
  Transport tr = session.getTransport(protocollo);

  // The connection uses the explicit host and port, not props. A connect failure is thrown to the
  // caller, so esito 2 covers only a failed sendMessage.
  tr.connect(host, portMail, userSmtpName, pwdSmtpName);
  LOG.debug(new StringBuffer(punto).append(" sono collegata a host=").append(host).append(" portMail =").append(portMail).append(" userSmtpName =").append(userSmtpName).append(" pwdSmtpName ").append("***").toString());
  try{
    tr.sendMessage(msg, msg.getAllRecipients());
    LOG.debug(new StringBuffer(punto).append("mail inviata correttamente ").toString());
    esito = 1;
  } catch(Exception e) {
      esito = 2;
      LOG.error(new StringBuffer(punto).append(" MAIL NON INVIATA PER MOTIVI: ").append(e.getMessage()).toString(), e);
      e.printStackTrace();
  }finally{
    // Closing in finally releases the connection even when sending fails.
    tr.close();
  }
  LOG.debug(new StringBuffer(punto).append(" fine invio mail con esito =").append(esito).toString());
  return esito;
  }


  /**
   * Read-only source over a byte array. Each getInputStream opens a new stream on the same array,
   * so the content can be read more than once.
   */
  private class ByteArrayDataSource implements DataSource{
    private String name;
    private String contentType;
    private byte[] bytes;

    ByteArrayDataSource(String name, String contentType, byte [] bytes) throws IOException{
      this.bytes = bytes;
      this.name = name;
      this.contentType = contentType;
    }

    public String getContentType(){
      return contentType;

    }

    public InputStream getInputStream() throws IOException{
     return new ByteArrayInputStream(bytes);

    }

    public String getName(){
      return name;
    }

    public OutputStream getOutputStream() throws IOException{
      throw new IOException("Cannot write to this read-only resource");

    }


  }

  public void setUserSmtpName(String userSmtpName) {
    this.userSmtpName = userSmtpName;
  }


  public void setPwdSmtpName(String pwdSmtpName) {
    this.pwdSmtpName = pwdSmtpName;
  }

  public void setCc(String [] cc) {
    this.cc = cc;
  }

  public void setBcc(String [] bcc) {
    this.bcc = bcc;
  }

  public static void main(String[] argv) {

    try {
      String[] arMailAddrs = new String[1];

      email eMailInst = new email("smtp.mail.example", "25");

      arMailAddrs[0] =  "destinatario@mail.example";

      String strSubject = "Prova di invio mail da Milano con user e pwd cripto";
      String strBody = "corpo della mail";
      try {
       eMailInst.send("mittente@mail.example", arMailAddrs, strSubject, strBody, "", null);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  } // main

  /* fornisce le credenziali smtp alla sessione */
  private static class SMTPAuthenticator extends Authenticator {
    private String userSmptMail = "";
    private String userSmptPassword = "";

    /**
     * The session gets the same user and password every time it asks.
     */
    public SMTPAuthenticator(String userSmptMail, String userSmptPassword) {
      this.userSmptMail = userSmptMail;
      this.userSmptPassword = userSmptPassword;
    }

    public PasswordAuthentication getPasswordAuthentication() {
      return new PasswordAuthentication(userSmptMail, userSmptPassword);
    }
  } // fine classe SMTPAuthenticator

  /**
   * se il file del nome passato
   * - esiste
   * - leggibile
   * allora carica il file di proprieta`
   * passato come "properties file" e ritorna true
   * in tutti gli altri casi ritorna false
   * @param param nome file di proprieta`
   * @param ps contenitore generico di properties
   * @return false in tutti i casi di errore/problema
   */
  private boolean check_and_load(String param, Properties ps) {
    // Returns true only if the file exists, is readable and loads without error. Any Throwable
    // yields false, and ps may then hold a partial load.
    boolean canRead = false;
    if (param != null) {
      try {
        File f = new File(param.trim( ));
        canRead = f.exists( ) && f.canRead( );
        if (canRead) {
          FileInputStream in = new FileInputStream(f);
          try {
            ps.load(in);
          } finally {
            try {
              in.close( );
            } catch (Throwable ex) {
              LOG.warn(new StringBuffer("check_and_load() - FileInputStream.close() fallito sul file '").append(f).append( "': ")
                  .append(ex.getMessage( )).toString(),
                  ex);
            }
          }
        } // fine if lettura file attivata
      } catch (Throwable ex) {
        LOG.error(new StringBuffer("errore in check_and_load() leggendo il file '").append(param.trim( )).append( "': ").append(ex.getMessage( )).toString( ),
            ex);
        canRead = false;
      }
    }
    return canRead;
  }


  /**
   * autoregolazione dello username mittente con cui autenticarsi sul server smtp
   * utilizzando il parametro current_host. Se lo trova nella mappa delle properties utilizzate
   * per il caricamento del file. Ritorna null in caso di errore
   * @param current_host nome del server trovato nella mappa
   * @return un nome valido per l'autenticazione
   */
  private String getUserSmtpNameFromMap(String current_host) {
    String mail_user = null;
    if (server_map != null && ISASUtil.valida(current_host)) {
      // Returns null for an unknown host, and also when that host has no mail_userN entry.
      String[] ar_user_pwd = (String [])server_map.get(current_host);
      if (ar_user_pwd != null)
        mail_user = ar_user_pwd[0];
    }
    return mail_user;
  }



  /**
   * autoregolazione della password di autenticazione in mail utilizzando il parametro current_host
   * Se lo trova nella mappa delle properties utilizzate per il caricamento del file.
   * Ritorna null in caso di errore oppure di mappa NULL
   * @param current_host nome del server trovato nella mappa
   * @return una password valida per l'autenticazione
   */
  private String getPwdSmtpNameFromMap(String current_host) {
    // The stored password is Base64 text of DES-encrypted bytes. Any failure returns null: an
    // unknown host (a null array here), bad Base64 or a key that does not match. The caller then
    // sends without authentication.
    String mail_password = null;
    try {
    if (server_map != null && ISASUtil.valida(current_host)) {
      String[] ar_user_pwd = (String [])server_map.get(current_host);
      mail_password = ar_user_pwd[1];
      String keyStr = "CHANGEME"; // questa e` la chiave di cifratura che deve essere condivisa con l'applicazione che scrive nel file
      Key aesKey = new SecretKeySpec(keyStr.getBytes(), "DES");
      Cipher dcipher = Cipher.getInstance("DES");
      dcipher.init(Cipher.DECRYPT_MODE, aesKey);
      // decodifica base64 della password cifrata
      byte[] dec = Base64.getMimeDecoder().decode(mail_password);
      byte[] utf8 = dcipher.doFinal(dec);
      // The decrypted bytes are read as UTF-8.
      mail_password = new String(utf8, "UTF8");
    }
    return mail_password;
    } catch (Exception ex) {
      ex.printStackTrace( );
      return null;
    }
  }


} // fine classe email
