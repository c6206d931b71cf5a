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
 * C4TAuthenticateUser class is responsible for creating connection to the server and send/receive data to/from
 * servlets
 */
public class C4TAuthenticateUser {
	protected final static Logger log = LoggerFactory.getLogger(C4TAuthenticateUser.class);
	
	/**
	 * One URLConnection carries one request, so each instance serves one send followed by one
	 * receive.
	 */
	private URLConnection connection;
	
	private boolean status;
	
	/**
	 * Constructor is responsible for creating the connection to the server and save the details as object's
	 * attributes
	 * @param hostName
	 * @param hostPort
	 * @param protocol
	 * @param contextPath
	 */
	public C4TAuthenticateUser(String hostName, String hostPort, String protocol, String contextPath) {
		
		// if initialization is successful set internal variable $status -> true, false otherwise
		try {
			// call to a method get the connection to the server
			this.setConnection(getConnectionServer(hostName, hostPort, protocol, contextPath));
			this.status = true;
		} catch (Exception e) {
			// Any failure, including a malformed URL, ends up here. In that case connection stays
			// null, so callers must check isStatus() first.
			this.status = false;
		}
	}
	
	/**
	 * getResponseFromServlet() is responsible for extracting the object from the inputstream
	 */
	public List<String> getResponseFromServlet() throws IOException, ClassNotFoundException {
		List<String> result;
		
		// retrieve local URLConnection
		URLConnection con = getConnection();
		
		// get the result of the servlet messages
		result = this.getResponseFromServlet(con);
		
		return result;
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
		List<String> result;
		try {
			// create an input stream where to write the object
			ObjectInputStream inputFromServlet = createListInputStream(instr);
			
			// retrieve the object and cast it into String List
			result = (List<String>) (inputFromServlet.readObject());
		} finally {
			// close the input stream
			instr.close();
		}
		
		// The cast is unchecked. The filter only limits classes to java.lang and java.util, so a
		// non-String element shows up as ClassCastException when it is read.
		return result;
	}
	
	/**
	 * createListInputStream(InputStream in) creates an object input stream limited to java.lang and java.util classes
	 */
	private static ObjectInputStream createListInputStream(InputStream in) throws IOException {
		// The ObjectInputStream constructor reads the stream header, so this blocks until the
		// server starts answering.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Strips the object-array prefix, so "[Ljava.lang.String;" is checked as
				// "java.lang.String;". Primitive arrays such as "[I" keep their name and are
				// refused.
				String name = desc.getName().replaceFirst("^\\[+L", "");
				// Refusal happens before any instance is created, so any other class in the
				// response makes readObject throw InvalidClassException.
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
	private void sendDataToServlet(URLConnection con, Object[] data) throws IOException {
		OutputStream os = con.getOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(os);
			
			for (int i = 0; i < data.length; i++) {
				// Each element is written as its own object, in array order. The servlet must read the
				// same count in the same order.
				oos.writeObject(data[i]);
			}
			
			oos.flush();
			
			// Sending must finish before getResponseFromServlet, because once the input stream is
			// opened the request body can no longer be written.
			oos.close();
		} finally {
			os.close();
		}
	}
	
	/**
	 * getConnectionServer() is responsible for setting the connection between the client and the server
	 *
	 * @param hostName the host to whom the client is connecting
	 */
	private URLConnection getConnectionServer(String hostName, String hostPort, String protocol, String contextPath) throws IOException {
		// create the URL String
		log.info("url!!!=" + protocol + "://" + hostName + hostPort + "/" + contextPath + "/authenticateUserServlet");
		// hostPort is appended directly after hostName, so it must carry its own colon, e.g.
		// ":8443". contextPath takes no leading slash.
		URL secureServlet = new URL(protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + "authenticateUserServlet");
		
		URLConnection con = secureServlet.openConnection();
		
		// Setup the connection with the new servlet
		con.setDoInput(true);
		// Must be set before connecting, otherwise getOutputStream refuses to write a request
		// body.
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
