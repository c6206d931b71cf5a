package com.renriren.eprocurement.tools.c4tNew;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C4TCheckTenderExists class is responsible for creating connection to the server and send/receive data to/from
 * servlets
 */
public class C4TCheckTenderExists {
	protected final static Logger log = LoggerFactory.getLogger(C4TCheckTenderExists.class);
	
	private URLConnection connection;
	
	private boolean status;
	
	/**
	 * Only this name gets the JSESSIONID cookie. The webstart name is requested without a session.
	 */
	public static final String appletServletName = "tenderExistCheckServlet";
	
	public static final String webstartServletName = "tenderExistCheckWebstartServlet";
	
	/**
	 * Constructor is responsible for creating the connection to the server and save the details as object's
	 * attributes
	 * @param hostName
	 * @param hostPort
	 * @param protocol
	 * @param contextPath
	 * @param servletName
	 */
	public C4TCheckTenderExists(String hostName, String hostPort, String protocol, String contextPath, String servletName) {
		
		// if initialization is successful set internal variable $status -> true, false otherwise
		try {
			// call to a method get the connection to the server
			this.setConnection(getConnectionServer(hostName, hostPort, protocol, contextPath, servletName));
			this.status = true;
		} catch (Exception e) {
			// Any failure, including a malformed URL, lands here and leaves connection null. Check
			// isStatus() before sending.
			this.status = false;
		}
	}
	
	/**
	 * getResponseFromServlet() is responsible for extracting the object from the inputstream
	 */
	public List<String> getResponseFromServlet() throws IOException, ClassNotFoundException {
		
		List<String> hasTender = null;
		
		// retrieve local URLConnection
		URLConnection con = getConnection();
		
		// recieve response from the webapp
		hasTender = this.getResponseFromServlet(con);
		
		return hasTender;
	}
	
	/**
	 * sendDataToServlet(Object[] data) is responsible for sending the objects into the servlet
	 */
	public void sendDataToServlet(Object[] data) throws IOException {
		// call to a method responsible for sending the object in the servlet
		sendDataToServlet(this.getConnection(), data);
	}
	
	/**
	 * sendDataToServlet(Object dtr) is responsible for sending the objects into the servlet
	 */
	public void sendDataToServlet(Object dtr) throws IOException {
		
		// transfer one object in an array
		Object[] parcel = new Object[1];
		parcel[0] = dtr;
		
		// call to a method responsible for sending the object in the servlet
		sendDataToServlet(this.getConnection(), parcel);
	}
	
	/**
	 * getResponseFromServlet(URLConnection con) is responsible for extracting the data from the inputstream
	 */
	private List<String> getResponseFromServlet(URLConnection con) throws IOException, ClassNotFoundException {
		// create the input stream from the connection
		InputStream instr = con.getInputStream();
		List<String> hasTender;
		try {
			// create an input stream where to write the object
			ObjectInputStream inputFromServlet = createListInputStream(instr);
			
			// retrieve the object and cast it into String List
			hasTender = (List<String>) (inputFromServlet.readObject());
		} finally {
			// close the input stream
			instr.close();
		}
		
		// The cast is unchecked. Only the classes are filtered, so a non-String element fails
		// later where it is used.
		return hasTender;
	}
	
	/**
	 * createListInputStream(InputStream in) creates an object input stream limited to java.lang and java.util classes
	 */
	private static ObjectInputStream createListInputStream(InputStream in) throws IOException {
		// Constructing the stream reads its header and blocks until the servlet replies.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Object arrays are checked by their element class, e.g. "[Ljava.util.ArrayList;"
				// becomes "java.util.ArrayList;". Primitive arrays like "[B" are refused.
				String name = desc.getName().replaceFirst("^\\[+L", "");
				// Any class outside java.lang and java.util makes readObject throw
				// InvalidClassException before it is instantiated.
				if (!name.startsWith("java.lang.") && !name.startsWith("java.util.")) {
					throw new InvalidClassException(desc.getName(), "Class not allowed in servlet response");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * sendDataToServlet(URLConnection con, Object[] data) sends the data into the servlet
	 */
	private void sendDataToServlet(URLConnection con, Object[] data) throws IOException{
		OutputStream os = con.getOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(os);
			
			for (int i=0 ; i<data.length; i++) {
				// The servlet must read back the same number of objects in the same order.
				oos.writeObject(data[i]);
			}
			
			oos.flush();
			
			// Call before getResponseFromServlet, because after the response stream is opened the body
			// can no longer be written.
			oos.close();
		} finally {
			os.close();
		}
	}
	
	/**
	 * getConnectionServer() is responsible for setting the connection between the client and the server
	 *
	 * @param hostName the host to whom the client is connecting
	 * @param servletName the name of the servlet to which the connection is made
	 */
	private URLConnection getConnectionServer(String hostName, String hostPort, String protocol, String contextPath, String servletName) throws IOException {
		// create the URL String
		log.info("url!!!=" + protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + servletName);
		URL secureServlet = new URL(protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + servletName);
		
		URLConnection con = secureServlet.openConnection();
		
		// Setup the connection with the new servlet
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		
			// Request properties must be set before the connection opens, so the cookie is added
			// here rather than at send time.
			if (appletServletName.equals(servletName)) {
				
				
				con.setRequestProperty("Cookie", "JSESSIONID=" + AppletSingleton.getInstance().getSessionId());
				
			}
		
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
