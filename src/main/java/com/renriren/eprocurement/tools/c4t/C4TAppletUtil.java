/*
 * Opens one URLConnection to a servlet when constructed, from protocol, host, port and context
 * path, and uses it to send Java-serialized objects and read back a single reply: raw bytes saved
 * as an XML file, a zip saved and unpacked into the user's home folder, a String path, or a Long.
 * The constructor records in status whether the connection could be created, and the connection
 * stays null when it could not. Data must be written before any getResponse method is called,
 * because the request and its reply travel over that same connection. The zip name depends on a
 * flag read from AppletSingleton.
 */
package com.renriren.eprocurement.tools.c4t;

import com.renriren.eprocurement.tools.c4t.preparation.utils.FileUtils;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;

/**
 * This class is responsible for providing the connection to the tender 
 * servlet.  In addition, it uses this connection in order to move data
 * to and from the servlet.  
 */
public class C4TAppletUtil {

    private URLConnection connection;
    /**
     * Used as the context path when the three-argument constructor is called.
     */
    private static final String defaultContextPath = "ldaepps";
    private String servletName = "tenderServlet";
    /**
     * True only when getServletConnection returned without throwing; callers should check isStatus
     * before sending or reading.
     */
    private boolean status;

    /**
     * 
     * Constructor for the C4TAppletUtil. Hides instantiation of the connection 
     * to the server.
     * 
     * @param hostName The application's host name.
     * @param hostPort The application's port.
     * @param protocol Either https or http.
     */
    public C4TAppletUtil(String hostName, String hostPort, String protocol) {
        this(hostName, hostPort, protocol, defaultContextPath);
    }

    /**
     * 
     * Constructor for the C4TAppletUtil. Hides instantiation of the connection 
     * to the server.
     * 
     * @param hostName The application's host name.
     * @param hostPort Application's port.
     * @param protocol Either https or http.
     */
    public C4TAppletUtil(String hostName, String hostPort, String protocol, String contextPath) {
        try {
            // URL.openConnection does not contact the server, so success here mainly means the URL
            // was well formed and the connection could be configured.
            setConnection(getServletConnection(hostName, hostPort, protocol, contextPath));
            status = true;
        } catch (Exception e) {
            // Any exception is swallowed here, so getConnection keeps returning null.
            status = false;
        }
    }

    /**
     * 
     * This method is responsible to send data to the tender servlet.
     * We may send one parameter or more.  
     * 
     * @param data The data that will be send to the servlet.
     * @throws IOException 
     */
    public void sendDataToServlet(Object[] data) throws IOException{
        sendDataToServlet(this.getConnection(), data);
    }

    public void sendDataToServlet(Object dtr) throws IOException{
        //pack data
        Object[] parcel = new Object[1];
        // A single object is wrapped in a one-element array so that it goes through the same
        // writeObject loop as the array form.
        parcel[0] = dtr;
        sendDataToServlet(this.getConnection(), parcel);
    }

     public File getResponseFromServletFile() throws IOException, ClassNotFoundException {
         URLConnection con = getConnection();

         // Reading the input stream completes the request, so sendDataToServlet has to be called
         // first.
         InputStream instr = con.getInputStream();
         String userHome = System.getProperty("user.home");
         String separator = System.getProperty("file.separator");
 
         System.out.println("default tender file = " + userHome + separator + "tenderTemplateFile" + System.currentTimeMillis() + ".xml");
         
         // The millisecond timestamp keeps repeated downloads from overwriting each other in the
         // user's home folder.
         String fileName = userHome + separator + "tenderTemplateFile" + System.currentTimeMillis() + ".xml";
         File tenderTemplateFile = new File(fileName);
         FileOutputStream tenderTemplateFileOS = null;
         try {
             tenderTemplateFileOS = new FileOutputStream(tenderTemplateFile);
             byte[] buf = new byte[1024];
             int len;
             // read returns -1 at end of stream, which ends the copy loop.
             while ((len = instr.read(buf)) > 0) {
                 tenderTemplateFileOS.write(buf, 0, len);
             }
         } finally {
             // The nested finally closes the input stream even when closing the file stream
             // throws.
             try {
                 if (tenderTemplateFileOS != null) {
                     tenderTemplateFileOS.close();
                 }
             } finally {
                 instr.close();
             }
         }
 
         return tenderTemplateFile;
    }

     public File getResponseFromServletZip() throws IOException {
         URLConnection con = getConnection();
         InputStream instr = con.getInputStream();
         
         String userHome = System.getProperty("user.home");
         String fileName = "";
         // The flag only changes the name prefix, giving tender_<millis> or
         // copy_of_DPS_indicative_tender_<millis>; the same base name, without the .zip suffix, is
         // used below as the folder to search.
         if (AppletSingleton.getInstance().getIsSpecificContract()) {
            fileName = userHome + File.separator + "tender_" + System.currentTimeMillis();
         } else {
             fileName = userHome + File.separator + "copy_of_DPS_indicative_tender_" + System.currentTimeMillis();
         }
         System.out.println("storing tender zip to user home as " + fileName);
         
         FileOutputStream fos = null;
         try {
             fos = new FileOutputStream(new File(fileName + ".zip"));
             byte[] buf = new byte[1024];
             int len;
             while ((len = instr.read(buf)) > 0) {
                 fos.write(buf, 0, len);
             }
         } finally {
             try {
                 if (fos != null) {
                     fos.close();
                 }
             } finally {
                 instr.close();
             }
         }

         //unzip file
         FileUtils.unzip(fileName + ".zip");

         //find the first .xml file in the unzipped folder
         File tenderFolder = new File(fileName);
         File tenderXmlFile = null;

         // File.list returns names in no guaranteed order, so with several XML files the one
         // picked may vary.
         String[] children = tenderFolder.list();
         System.out.println("children: " + children);
         for (String child : children) {
            System.out.println("child: " + child);
            // Only the top level of the folder is searched, and the first name ending in .xml is
            // taken.
            if (child.endsWith(".xml")) {
                System.out.println("fileName + separator + child: " + fileName + File.separator + child);
                tenderXmlFile = new File(fileName + File.separator + child);
                break;
            }
         }
         
         // Null when the folder contains no .xml entry.
         return tenderXmlFile;
     }

    public String getResponseFromServletPath() throws IOException, ClassNotFoundException {
        URLConnection con = getConnection();
        InputStream instr = con.getInputStream();
        try {
            ObjectInputStream inputFromServlet
                = new ObjectInputStream(instr) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
            Object obj = inputFromServlet.readObject();
            String filePath = (String) obj;
            return filePath;
        } finally {
            instr.close();
        }
    }

    public Long getResponseFromServletTenderId() throws IOException, ClassNotFoundException {
        URLConnection con     = getConnection();
        InputStream    instr  = con.getInputStream();
        ObjectInputStream inputFromServlet = new ObjectInputStream(instr);
        Object obj = inputFromServlet.readObject();
        // The reply must be a serialized Long, or this cast throws ClassCastException.
        Long TenderId = (Long) obj;
        instr.close();
        return TenderId;
    }

    /**
     * Objects are written in array order, and the servlet has to read them in that same order;
     * closing the ObjectOutputStream also closes the connection's output stream and ends the
     * request body.
     */
    private void sendDataToServlet(
            URLConnection con, Object[] data) throws IOException{
        //get a output stream in order to write object to servlet
       OutputStream os    = con.getOutputStream();
       ObjectOutputStream oos = new ObjectOutputStream(os);
       //send data to servlet 
       for(int i=0;i<data.length;i++){
          oos.writeObject(data[i]);
       }
       oos.flush();
       oos.close();
    }

    private URLConnection getServletConnection(String hostName, String hostPort, String protocol, String contextPath) 
        throws IOException {
        String url = protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + servletName;
        System.out.println("url = " + url);
        URL secureServlet = new URL(url);
        System.out.println("conection protoocol = " + secureServlet.getProtocol());
        System.out.println("conection port = " + secureServlet.getPort());
        System.out.println("conection host = " + secureServlet.getHost());
        System.out.println("conection path = " + secureServlet.getPath());
        System.out.println("conection auth = " + secureServlet.getAuthority());

        URLConnection con     = secureServlet.openConnection();
        System.out.println("secureServlet" + secureServlet.getHost());

        //set the protocol in the case of SSL
        if (secureServlet.getProtocol().equalsIgnoreCase("https")){
                Security.addProvider(new Provider());
                System.setProperty("java.protocol.handler.pkgs",
                        "com.sun.net.ssl.internal.www.protocol");
                
                //this is for debuging purposes
                System.out.println("conection auth 2 = " + secureServlet.getAuthority());
        }

        // These settings only take effect before the connection is made; enabling output is what
        // allows sendDataToServlet to write, and disabling caches sends every request to the
        // server.
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        return con;

    }
    public void setConnection(URLConnection connection) {
        this.connection = connection;
    }

    public URLConnection getConnection() {
        return connection;
    }

    /**
     * Reports the outcome of the constructor and does not reflect later send or read failures.
     */
    public boolean isStatus() {
        return status;
    }

}
