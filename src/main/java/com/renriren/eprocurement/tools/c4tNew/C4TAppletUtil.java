/*
 * Exchanges Java-serialised objects with a servlet named tenderServlet over one URLConnection
 * opened in the constructor. A caller creates the object, checks isStatus, writes with
 * sendDataToServlet and then reads the reply with one getResponseFromServlet method. The request
 * body has to be written before the input stream is requested. Replies come back as raw bytes
 * saved as an xml file in the user's home, as a zip unpacked there, as a String or as a Long.
 * readStringReply is static and package-visible so that other servlet helpers can decode String
 * replies the same way.
 */
package com.renriren.eprocurement.tools.c4tNew;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.FileUtils;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that allows an applet to communicate with a server-side servlet via serialised Objects
 *
 */
public class C4TAppletUtil{

	protected static final Logger log = LoggerFactory.getLogger(C4TAppletUtil.class);

	/** Holds the connection object that allows the applet to communicate with the servlet */
	private URLConnection connection;
	/** At the end of construction it indicates whether the initialisation was successful or not */
	private boolean status;  
	 
	/** Utility Constructor, wraps the main constructor assuming default context path */
	public C4TAppletUtil(String hostName, String hostPort, String protocol){
		 // Falls back to the ldaepps context path declared lower in the class.
		 this(hostName, hostPort, protocol, defaultContextPath);
	 }
	 
	/**
	 * @param hostName The host that hosts the servlet
	 * @param hostPort The port used in conjuction with hostName to access the servlet
	 */
	 public C4TAppletUtil(String hostName, String hostPort, String protocol, String contextPath){

		 // A failure while building the URL or opening the connection is swallowed and recorded
		 // only as status false, leaving connection null. Callers must check isStatus first,
		 // otherwise sending or reading throws NullPointerException.
		 try{
			 setConnection(getServletConnection(hostName, hostPort, protocol, contextPath));
			 status = true;
		 } catch(Exception e){
			 status = false;
		 }
		 
	 }
	 
	 public void sendDataToServlet(Object[] data) throws IOException{
		 sendDataToServlet(getConnection(), data);
	 }
	 
	 /**
	  * Wraps an Object into an array and passes the resulting array to the servlet
	 * @param dtr Object to be transfered as Array of 1 Element
	 * @throws IOException 
	 */
	public void sendDataToServlet(Object dtr) throws IOException{
		 // The single object goes out as a one-element array, so the servlet reads exactly one
		 // object.
		 Object[] parcel = new Object[1];
		 parcel[0] = dtr; 
		 
		 sendDataToServlet(getConnection(), parcel);
	 }
	 
	/**
	 * Copies the raw reply bytes, without deserialising them, into a tenderTemplateFile file named
	 * with the current milliseconds in the user's home, and returns that file.
	 */
	public File getResponseFromServletFile() throws IOException, ClassNotFoundException{
		URLConnection con = getConnection();
		InputStream instr = con.getInputStream();
		
        String userHome = System.getProperty("user.home");
        String separator = System.getProperty("file.separator");
		
        log.info("default tender file = " + userHome + separator + "tenderTemplateFile" + System.currentTimeMillis() + ".xml");
        String fileName = userHome + separator + "tenderTemplateFile" + System.currentTimeMillis() + ".xml";
        File tenderTemplateFile = new File(fileName);
        
        FileOutputStream tenderTemplateFileOS = null;
        try {
        tenderTemplateFileOS = new FileOutputStream(tenderTemplateFile);
        
        int len;
        byte[] buf = new byte[1024];
        while((len=instr.read(buf))>0)
        {
        	tenderTemplateFileOS.write(buf,0,len);
        }
        } finally {
        	// The nested finally closes the reply stream even when closing the file throws.
        	try {
        		if (tenderTemplateFileOS != null) tenderTemplateFileOS.close();
        	} finally {
        		instr.close();
        	}
        }
    	return tenderTemplateFile;
    } 
	
    public File getResponseFromServletZip() throws IOException{
        URLConnection con = getConnection();
        InputStream instr = con.getInputStream();
        
        String userHome = System.getProperty("user.home");
        String fileName = "";
        

        // The base name depends on the AppletSingleton flag: specific contracts become tender_
        // followed by the milliseconds, and others get the copy_of_DPS_indicative_tender_ prefix.
        // The archive is saved as that name plus .zip, and the folder of the bare name is read
        // after unzipping.
        if ( AppletSingleton.getInstance().getIsSpecificContract() ){
        	fileName = userHome + File.separator + "tender_" + System.currentTimeMillis();
        } else {
        	fileName = userHome + File.separator + "copy_of_DPS_indicative_tender_" + System.currentTimeMillis();
        }

        log.info("storing tender zip to user home as " + fileName );
        
        FileOutputStream fos = null;
        try {
        fos = new FileOutputStream( new File( fileName + ".zip" ));
        
        byte[] buf = new byte[1024];
        int len;
        while((len=instr.read(buf))>0)
        {
        	fos.write(buf, 0, len);
        }
        
        } finally {
        	try {
        		if (fos != null) fos.close();
        	} finally {
        		instr.close();
        	}
        }
        FileUtils.unzip( fileName + ".zip" );
        
        File tenderFolder = new File( fileName );
        File tenderXmlFile = null;
        // list() returns null when that folder does not exist, and the loop then throws
        // NullPointerException. Otherwise the first entry ending in .xml is returned, in whatever
        // order list() gives, or null if there is none.
        String[] children = tenderFolder.list();
        log.info("children: " + children);
        
        for ( String child : children ){
        	log.info("child: " + child);
        	if ( child.endsWith(".xml") ){
        		log.info("fileName + separator + child: " + fileName + File.separator + child);
        		tenderXmlFile = new File( fileName + File.separator + child );
        		break;
        	}
        }
        
        return tenderXmlFile;
        
        
    } 	
	
	public String getResponseFromServletPath() throws IOException, ClassNotFoundException{

		URLConnection con = getConnection();
		return readStringReply(con.getInputStream());
	}

	/**
	 * Reads the one String a servlet replies with and closes the reply; any other class in it is
	 * refused.
	 */
	static String readStringReply(InputStream instr) throws IOException, ClassNotFoundException{
		try {
		// resolveClass is overridden so that only java.lang.String may be resolved. A reply naming
		// any other class fails with InvalidClassException before that object is built.
		ObjectInputStream inputFromServlet = new ObjectInputStream(instr) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in reply");
				}
				return super.resolveClass(desc);
			}
		};
		
		return (String) inputFromServlet.readObject();
		} finally {
			instr.close();
		}
		
	}
	
	/**
	 * Reads one serialised reply and casts it to Long; a reply of another type throws
	 * ClassCastException. The stream is closed either way.
	 */
	public Long getResponseFromServletTenderId() throws IOException, ClassNotFoundException{

		URLConnection con = getConnection();
		InputStream instr = con.getInputStream();
		try {
		ObjectInputStream inputFromServlet = new ObjectInputStream(instr);
		
		return (Long) inputFromServlet.readObject();
		} finally {
			instr.close();
		}
		
	}	
	
	/**
	 * Transfers each member of the data array as an Object to the servlet
	 * @param data
	 * @throws IOException
	 */
	private void sendDataToServlet(URLConnection con, Object[] data) throws IOException{
			// All objects pass through one ObjectOutputStream, so the servlet must read them in
			// the same order from a single ObjectInputStream. Closing it also closes the
			// connection's output stream.
			OutputStream os = con.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			
			for(int i=0; i<data.length; i++){				
				oos.writeObject(data[i]);
			}
			oos.flush();
			oos.close();
	 }	
	 
	private static final String defaultContextPath = "ldaepps";
	
	private String servletName = "tenderServlet";
	private URLConnection getServletConnection(String hostName, String hostPort, String protocol, String contextPath) throws IOException{		
		// hostPort is appended directly to hostName, so it must include its leading colon or be
		// empty; port 8443 has to be passed as :8443.
		String url = protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + servletName;
		log.info("url = " + url);
		
		URL secureServlet = new URL(url); 
		log.info("conection protoocol = " + secureServlet.getProtocol());
		log.info("conection port = " + secureServlet.getPort());
		log.info("conection host = " + secureServlet.getHost());
		log.info("conection path = " + secureServlet.getPath());
		log.info("conection auth = " + secureServlet.getAuthority());
			
	    URLConnection con = secureServlet.openConnection();
		log.info("secureServlet"+secureServlet.getHost());
		
		if ( secureServlet.getProtocol().equalsIgnoreCase("https") ){
		    // This registers the provider and sets the handler property for the whole JVM.
		    // Security.addProvider ignores a provider that is already installed, so repeated https
		    // connections do not stack providers.
		    Security.addProvider(new Provider());  
		    System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");    
			log.info("conection auth 2 = " + secureServlet.getAuthority());
		}
		// Both directions are enabled so one connection can carry the serialised request and its
		// reply. Caching is off so each reply comes from the servlet.
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		return con;
	}
	/**
	 * @param connection the connection to set
	 */
	public void setConnection(URLConnection connection) {
		this.connection = connection;
	}
	/**
	 * @return the connection
	 */
	public URLConnection getConnection() {
		return connection;
	}
	/**
	 * @return the status
	 */
	public boolean isStatus() {
		return status;
	}
	
	 
}
