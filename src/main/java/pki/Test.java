/*
 * Signs a Base64 certificate request with a key pair held in a JKS keystore and writes the result
 * as a Base64 .crt file, with small file, digest and byte helpers around that path. signCert
 * drives the flow: it loads the signing key and certificate, then calls
 * getPKCS10CertificationRequest to re-wrap the text into 76-character lines, decode it and parse
 * the request. It then builds a version 3 certificate with key-identifier extensions from
 * createAuthorityKeyId and createSubjectKeyId and hands the encoding to writeFile. The static
 * lastSerial is the only state shared between calls, and signCert is synchronized so two callers
 * cannot read and bump it at once.
 */
package pki;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import tool.GetDate;

public class Test
{
 /**
  * Base64 text on a single line, the form signCert expects; getPKCS10CertificationRequest inserts
  * the line breaks itself.
  */
 public static String requesetcert="MIIC3DCCAkUCAQAwFTETMBEGA1UEAxMKdnNjMWVucm9sbDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAyQ9PD11pAIXJQio2gSlFKJfnvAPphWK8OZr60EZc8tHqLCAVRSfkJ4KvHzJZPnM6VD6J4NgOnAvZQzQRymY4S/iBdBnGFCI2b6CESLLq0i2IorfAEvjA9g/HB9LwknZm83gHj9TT6cMtAmJW3WoTVOpvXuNzqLuAHcX9eAevBu8CAwEAAaCCAYUwGgYKKwYBBAGCNw0CAzEMFgo1LjIuMzc5MC4yMG0GCisGAQQBgjcCAQ4xXzBdMA4GA1UdDwEB/wQEAwIE8DA2BgkqhkiG9w0BCQ8EKTAnMA0GCCqGSIb3DQMCAgE4MA0GCCqGSIb3DQMEAgE4MAcGBSsOAwIHMBMGA1UdJQQMMAoGCCsGAQUFBwMCMIH3BgorBgEEAYI3DQICMYHoMIHlAgEBHlQATQBpAGMAcgBvAHMAbwBmAHQAIABCAGEAcwBlACAAQwByAHkAcAB0AG8AZwByAGEAcABoAGkAYwAgAFAAcgBvAHYAaQBkAGUAcgAgAHYAMQAuADADgYkAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADANBgkqhkiG9w0BAQQFAAOBgQAMGzVuEHGUs7MkIQ 4yNFPnFIEu2mIzlXXhRpGs4bm/WNQDShbqmexH CmBM7dQSsVxW OPVb/G5Ru2NnziATBN43vzoChZkAU5iIUgJeq6m3sRprqhd3 kQjqnu65Iqm9c6e/T5K2bOYrCJHAQ3b3rnYH84yMaNo7mruaZRo4Qg==";
 public Test()
 {
  
 } 
 
 /**
  * Prints the package name from getClassPath, so a run shows "pki".
  */
 public static void main(String[] args)
 {
	 System.out.println(new Test().getClassPath());;
 }
 
 /**
  * Returns "{SHA}" followed by the Base64 of the digest of str's bytes in the platform default
  * charset; the digest name comes from the system property "SHA" and defaults to "SHA".
  */
 public static String SHA(String str)
 {


   // Only the exact empty string takes this branch and gets the text "null"; a blank string such
   // as "  " is still hashed.
   if (str.trim() == null || str.equals(""))
 {
     return "null";
 }

   try
 {
     String algorithm = "";

     algorithm = System.getProperty("SHA", "SHA");


     MessageDigest messagedigest = MessageDigest.getInstance(algorithm);


     byte[] inputBytes = str.getBytes();


     messagedigest.update(inputBytes);


     byte[] digestBytes = messagedigest.digest();

     return new StringBuilder("{SHA}").append(new String(Base64.encode(digestBytes))).toString().trim();

 }
 catch (Exception e)
 {
     // Any failure, such as an unknown algorithm name in the property, is printed and falls
     // through to the empty-string return.
     e.printStackTrace();
 }

   return "";
 }

 
 protected static String bytesToString(byte[] encrytpByte) 
 {
        String result = "";
        for (Byte bytes : encrytpByte) 
        {
            result += (char) bytes.intValue();
        }
        return result;
 }
 
 /**
  * Returns the new certificate's toString text, or "" when the keystore has no certificate under
  * the alias, the request fails to parse or verify, or a caught exception occurs; synchronized
  * keeps the read and update of lastSerial atomic across threads.
  */
 public static synchronized String signCert(String csr)
 {

     // Default subject from fixed values; it is replaced by the request's own subject before any
     // certificate is built.
     Vector oids = new Vector();
     oids.addElement(X509Name.C);
     oids.addElement(X509Name.ST);
     oids.addElement(X509Name.L);
     oids.addElement(X509Name.O);
     oids.addElement(X509Name.OU);
     oids.addElement(X509Name.CN);


     Vector attributes = new Vector();
     attributes.addElement("cn");
     attributes.addElement("Northprov");
     attributes.addElement("Rivercity");
     attributes.addElement("examplecorp");
     attributes.addElement("pkiserver");
     attributes.addElement("0000001");


     X509Name SubjectDN = new X509Name(oids, attributes);

     X509Certificate caCert = null;
     PublicKey capubk = null;
     PrivateKey priv = null;
     try
     {
     
         FileInputStream keyStoreStream = new FileInputStream("C:/test/mykeystore");

        
         KeyStore ks = KeyStore.getInstance("JKS", "SUN");
         // The same password opens the store and the private key entry; it comes from the
         // test.keypass property when that is set.
         String keypass = System.getProperty("test.keypass", "changeit");
         char[] pwd = new char[keypass.length()];
         keypass.getChars(0, keypass.length(), pwd, 0);
        
         ks.load(keyStoreStream, pwd);
        
         // One alias supplies both the signing key and the issuer certificate, so they are
         // expected to belong together: the signature comes from the key while the issuer name and
         // authority key identifier come from the certificate.
         String alias = "server155";
         priv = (PrivateKey)ks.getKey(alias, pwd);
         caCert = (X509Certificate)ks.getCertificate(alias);
        
         X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        
         if (caCert == null)
         {
             return "";
         }
        
         capubk = caCert.getPublicKey();
        
         PKCS10CertificationRequest csrcert = getPKCS10CertificationRequest(csr);


         // verify checks the request's self-signature against its own public key, so a tampered or
         // mismatched request is refused here.
         if (csrcert == null || !csrcert.verify())
         {
             return "";
         }

         PublicKey csrpubk = csrcert.getPublicKey();

         CertificationRequestInfo CSRInfo = csrcert.getCertificationRequestInfo();
         SubjectDN = CSRInfo.getSubject();
        
         // The issuer name is taken by re-reading the CA certificate's encoded subject as an ASN.1
         // sequence, so it keeps the attribute order and values exactly as encoded there.
         ASN1InputStream dnStream = new ASN1InputStream(new ByteArrayInputStream(caCert.getSubjectX500Principal().getEncoded()));
         DERSequence dnSequence = null;

         
         try
         {
             dnSequence = (DERSequence)dnStream.readObject();
            
         }
         catch (IOException e)
         {
            
             e.printStackTrace();
         }
         System.out.println(csrcert.getEncoded());
         certGen.setIssuerDN(new X509Name(dnSequence));

         certGen.setSubjectDN(SubjectDN);


        

         // Both key-identifier extensions are non-critical; the authority one is derived from the
         // CA's public key and the subject one from the requester's key.
         certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, createAuthorityKeyId(capubk));

         certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false, createSubjectKeyId(csrpubk));


        

         Date date = new Date();
         certGen.setNotBefore(date);
         // Validity runs from now to whatever GetDate.getnextyearDate returns for the same
         // instant.
         certGen.setNotAfter(GetDate.getnextyearDate(date));
         // The serial is the date-time text from GetDate with spaces, dashes and colons removed,
         // read as a number, but never less than the previous serial plus one: if both the text
         // and lastSerial give 100, the serial becomes 101, so serials always rise.
         lastSerial = new BigInteger(GetDate.getDateTimeStr(date).replace(" ", "").replace("-", "").replace(":", "")).max(lastSerial.add(BigInteger.ONE));
         certGen.setSerialNumber(lastSerial);
         certGen.setSignatureAlgorithm("SHA256withRSA");
        
         certGen.setPublicKey(csrpubk);

         X509Certificate cert = null;
        
         // Signed with the keystore private key, so SHA256withRSA set above works only if that key
         // is an RSA key.
         cert = certGen.generate(priv);
        
         byte[] certBytes = cert.getEncoded();
         byte[] data = org.bouncycastle.util.encoders.Base64.encode(certBytes);

         // The Base64 form goes to a path made of "c:/", the serial and "_0000001"; writeFile adds
         // ".crt".
         new Test().writeFile(new StringBuilder("c:/").append(cert.getSerialNumber()).append("_0000001").toString(), data);
        



         return cert.toString();

     }
     catch (FileNotFoundException e)
     {
         e.printStackTrace();
     }

     catch (NoSuchProviderException e)
     {
         e.printStackTrace();
     }
     catch (KeyStoreException e)
     {
         e.printStackTrace();
     }
     catch (NoSuchAlgorithmException e)
     {
         e.printStackTrace();
     }
     catch (CertificateException e)
     {
         e.printStackTrace();
     }
     catch (IOException e)
     {
         e.printStackTrace();
     }
     catch (UnrecoverableKeyException e)
     {
         e.printStackTrace();
     }
     catch (InvalidKeyException e)
     {
         e.printStackTrace();
     }
     catch (SignatureException e)
     {
         e.printStackTrace();
     }


     return "";
 }
 
 /**
  * Parses the key's encoded form back into a SubjectPublicKeyInfo and builds the identifier from
  * it; on an IOException it prints a message and ends the whole JVM with status 1 instead of
  * returning.
  */
 protected static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pubKey)
  {
      AuthorityKeyIdentifier authKeyId = null;

      try
      {
          ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
          SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((DERSequence)new ASN1InputStream(bIn).readObject());


          authKeyId = new AuthorityKeyIdentifier(info);
      }
      catch (IOException e)
      {
          System.err.println(new StringBuilder("Error generating SubjectKeyIdentifier:  ").append(e.toString()).toString());
          System.exit(1);
      }


      return authKeyId;
  }


 	/**
 	 * Same steps as createAuthorityKeyId but yields a SubjectKeyIdentifier; a parse failure also
 	 * exits the JVM.
 	 */
 	protected static SubjectKeyIdentifier createSubjectKeyId(PublicKey pubKey)
  {
      SubjectKeyIdentifier subjectKeyId = null;

      try
      {
          ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
          SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((DERSequence)new ASN1InputStream(bIn).readObject());

          subjectKeyId = new SubjectKeyIdentifier(info);
      }
      catch (IOException e)
      {
          System.err.println(new StringBuilder("Error generating SubjectKeyIdentifier:  ").append(e.toString()).toString());
          System.exit(1);
      }

      return subjectKeyId;
  }

  /**
   * Joins the serial file's lines with no separator, so lines "12" and "34" give "1234"; a missing
   * file gives "", and a read error returns the lines read before it.
   */
  public static String getSerialNumber()
  {
      StringBuffer contents = new StringBuffer();


      BufferedReader reader = null;


      try
      {
          reader = new BufferedReader(new FileReader("C:\\CARoot\\serial"));
         
          while (reader.ready())
          {
              contents.append(reader.readLine());
          }
      }
      catch (FileNotFoundException e)
      {

          e.printStackTrace();
         
          if (reader != null)
          {
              try
              {
                  reader.close();
              }
              catch (IOException e1)
              {
                  e1.printStackTrace();
              }
          }
      }
      catch (IOException e)
      {

          e.printStackTrace();
         
          if (reader != null)
          {
              try
              {
                  reader.close();
              }
              catch (IOException e2)
              {

                  e2.printStackTrace();
              }
          }
      }
      finally
      {
          // Closes the reader on every path; the catch blocks close it too, and a second close on
          // a BufferedReader has no effect.
          if (reader != null)
          {
              try
              {
                  reader.close();
              }
              catch (IOException e)
              {
                 
                  e.printStackTrace();
              }
          }
      }


      return contents.toString();
  }
 
 
 /**
  * Returns an open stream over the fixed request file, or null when csr is null or empty, the file
  * does not exist, or opening fails; csr only decides whether the file is looked at, and the
  * caller must close the stream.
  */
 public static FileInputStream getCsrbyte(String csr)
 {
     if (csr == null || csr.equals(""))
     {
         return null;
     }
    
     SecureRandom random = new SecureRandom();
     random.nextInt();
    
    
    
     try
     {
         File file = new File("c:/test/test.csr");
         if (!file.exists())
         {
             return null;
         }     
         return new FileInputStream(file);
     }
     catch (Exception e2)
     {
         e2.printStackTrace();
     }    
     return null;   
 }

 
 /**
  * Reads the whole fixed request file into memory in 2048-byte chunks; a missing file or read
  * error is thrown to the caller.
  */
 public static byte[]  getbytes() throws IOException{
     InputStream is=new FileInputStream("c:/test/test.csr");
     ByteArrayOutputStream baos=new ByteArrayOutputStream();
     byte[] bf=new byte[2048];
     int len=0;
     while((len=is.read(bf))>0){
         baos.write(bf,0, len);
     }
     is.close();
     return baos.toByteArray();
         }
 /**
  * Writes cert unchanged to filepath plus ".crt", replacing any existing file; an IOException is
  * printed and then rethrown.
  */
 public void writeFile(String filepath,byte[] cert) throws IOException
 {
     String filePath="";
     filePath=this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
     filePath=filePath.replace("WEB-INF/classes/tool/WriteToFile.class", "certfiles/");
     filePath=filePath.replaceFirst("/", "");


     try
     {

         FileOutputStream out = new FileOutputStream(new StringBuilder(String.valueOf(filepath)).append(".crt").toString());
         out.write(cert);
         out.close();


     }
     catch (IOException e2)
     {
         e2.printStackTrace();
         throw e2;
     }
 }
 
 /**
  * Re-wraps the one-line Base64 text, decodes it and parses the bytes as a PKCS#10 request; a
  * failure while copying or parsing the decoded bytes is printed and yields null, while a decode
  * failure is not caught here.
  */
 public static PKCS10CertificationRequest getPKCS10CertificationRequest(String csrs) 
{
     PKCS10CertificationRequest csrcert =null;
     StringBuffer sb=new StringBuffer();
     // break the Base64 text into 76-character lines before decoding
     int Base64LineLength = 76;
     int counts=csrs.length();
     int count=counts/Base64LineLength;
     int count1=counts%Base64LineLength;
     String csr="";
     // For 200 characters, count is 2 and count1 is 48, so two 76-character lines each end in a
     // newline and the last 48 characters follow without one; with 152 characters the text ends in
     // a newline.
     for (int i=0;i<count;i++)
     {
        
         sb.append(new StringBuilder(String.valueOf(csrs.substring(i*Base64LineLength,(i+1)*Base64LineLength))).append("\n").toString());
     }
     csr=sb.toString();
     if(count1>0)
     {
         sb.append(csrs.substring(counts-count1, counts));
         csr=sb.toString();
     }
     else
     {
         csr.subSequence(0, csr.length()-2);
        
     }
      csr=sb.toString();
     
     System.out.println(new StringBuilder("csr : \n").append(csr).toString());
     byte[] bytes = Base64.decode(csr);
     ASN1InputStream der = new ASN1InputStream(bytes);
     byte[] derBytes=null;

 try
 {
     // The decoded bytes are copied back out of the stream as raw bytes, so derBytes matches the
     // decoded array when reading succeeds.
     derBytes = getbytes(der);
 }
 catch (Exception ex)
 {
     System.out.println("Exception in derBytes = getbytes(der) Exception");
 }

 try
 {
     csrcert = new PKCS10CertificationRequest(derBytes);
 }

 catch (Exception ex)
 {
     System.out.println("Exception in csrcert = new PKCS10CertificationRequest(derBytes)");
 }
 // The subject is printed only for a parsed request, so a failed parse does not throw here.
 if (csrcert != null)
 {
     System.out.println(csrcert.getCertificationRequestInfo().getSubject());
 }

     return csrcert;
}
 /**
  * Copies a stream to a byte array in 2048-byte chunks and closes it; the loop ends on the first
  * read that returns 0 or -1.
  */
 public static byte[] getbytes(InputStream is) throws IOException{
     ByteArrayOutputStream baos=new ByteArrayOutputStream();
     byte[] bf=new byte[2048];
     int len=0;
     while((len=is.read(bf))>0){
         baos.write(bf,0, len);
     }
     is.close();
     return baos.toByteArray();
         }
 /**
  * Returns the package name of the runtime class, not a file path.
  */
 public String getClassPath()
 {
	 return this.getClass().getPackage().getName();
 }
 
 public static final int KEYSIZE=1024;

 /**
  * Starting from zero means the first signing takes the date-time number itself, since zero plus
  * one is smaller.
  */
 private static BigInteger lastSerial = BigInteger.ZERO; // the last serial signCert gave; one second may hold two

}
