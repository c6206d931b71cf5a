package com.renriren.eprocurement.tools.c4tNew;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that allows an applet to communicate with a server-side servlet via serialised Objects
 *
 */
public class C4TAuditSubmitStart{

	protected static final Logger log = LoggerFactory.getLogger(C4TAuditSubmitStart.class);

	/** Holds the connection object that allows the applet to communicate with the servlet */
	private URLConnection connection;
	/** At the end of construction it indicates whether the initialisation was successful or not */
	private boolean status;  
	 
	 
	/**
	 * @param hostName The host that hosts the servlet
	 * @param hostPort The port used in conjuction with hostName to access the servlet
	 */
	 public C4TAuditSubmitStart(String hostName, String hostPort, String protocol, String contextPath){

		 try{
			 setConnection(getConnectionServer(hostName, hostPort, protocol, contextPath));
			 status = true;
		 }catch(Exception e){
			 status = false;
		 }
		 
	 }
	 
	 /**
	 * @return The Object received from the servlet as an answer
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	public String getResponseFromServlet() throws IOException, ClassNotFoundException{

		 URLConnection con = getConnection();
		 return getResponseFromServlet(con);
		 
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
		 Object[] parcel = new Object[1];
		 parcel[0] = dtr; 
		 
		 sendDataToServlet(getConnection(), parcel);
	 }
	 
	 
	private String getResponseFromServlet(URLConnection con) throws IOException, ClassNotFoundException{
		
		return C4TAppletUtil.readStringReply(con.getInputStream());
	}
	
	/**
	 * Transfers each member of the data array as an Object to the servlet
	 * @param data
	 * @throws IOException
	 */
	private void sendDataToServlet(URLConnection con, Object[] data) throws IOException{
			OutputStream os = con.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			
			for(int i=0; i<data.length; i++){				
				oos.writeObject(data[i]);
			}
			oos.flush();
			oos.close();
	 }


	
	private URLConnection getConnectionServer(String hostName, String hostPort, String protocol, String contextPath) throws IOException{
		log.info("url!!!=" + protocol + "://" + hostName + hostPort + "/" + contextPath + "/"+ "auditSubmitStartServlet");
		URL secureServlet = new URL(protocol + "://" + hostName + hostPort + "/" + contextPath + "/"+ "auditSubmitStartServlet");
		URLConnection con = secureServlet.openConnection();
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
