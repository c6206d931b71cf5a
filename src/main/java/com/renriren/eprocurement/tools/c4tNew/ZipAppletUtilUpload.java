package com.renriren.eprocurement.tools.c4tNew;

import com.renriren.eprocurement.tools.c4tNew.preparation.swing.workers.ProgressGlassPane;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZipAppletUtilUpload class is responsible for creating connection to the server and send/receive data to/from servlets
 */
public class ZipAppletUtilUpload {
	protected final static Logger log = LoggerFactory.getLogger(ZipAppletUtilUpload.class);

	private URLConnection connection;
	
	private boolean status;
	
	// default context path of the server
	private final static String defaultContextPath = "ldaepps";
	/*
	 * parameters of the class
	 */
	private static String fileName;

	/**
	 * These fields are static and shared by every instance. Constructing another uploader
	 * overwrites the fileName, zipLength and servletName that an earlier instance's send uses.
	 */
	private static Long zipLength = new Long(0);

	/**
	 * Public progress counter shared across instances. It is advanced per chunk and reset to 0
	 * when a send ends, whether or not it completes.
	 */
	public static int uploadPercent = 0;
	
	private static String servletName = "";
	
	
	String boundary = "";

	public final static String appletServletName = "autoUploadTenderPackageServlet";

	public final static String webstartServletName = "autoUploadTenderPackageWebstartServlet";
	
	public ZipAppletUtilUpload(String hostName, String hostPort, String protocol, String contextPath, String fileName, Long zipLength, String servletName) {

		// if initialization is successful set internal variable $status -> true, false otherwise
		try {

			// Must be set before getConnectionCyprus, which puts this boundary into the
			// Content-Type header. The body uses the same value.
			this.boundary = Long.toHexString(System.currentTimeMillis());
			
			ZipAppletUtilUpload.fileName = fileName;

			ZipAppletUtilUpload.zipLength = zipLength;
			
			ZipAppletUtilUpload.servletName = servletName;



			// call to a method get the connection to the server
			this.setConnection(getConnectionCyprus(hostName, hostPort, protocol, contextPath, servletName));
			this.status = true;
		} catch (Exception e) {
			this.status = false;
		}
	}

	/**
	 * getResponseFromServlet() is responsible for extracting the object from the inputstream
	 */
	public List<String> getResponseFromServlet() throws IOException, ClassNotFoundException {

		// retrieve local URLConnection
		URLConnection con = getConnection();
		
		// get the result of the servlet messages
		return this.getResponseFromServlet(con);

	}

	/**
	 * sendDataToServlet(String zipLocation, ProgressGlassPane viewer) is responsible for uploading the zip file into the servlet
	 */
	public void sendDataToServlet(String zipLocation, ProgressGlassPane viewer) throws IOException {
		// call to a method responsible for sending the object in the servlet
		sendDataToServlet(this.getConnection(), zipLocation, null, viewer);
	}

	/**
	 * sendDataToServlet(String zipLocation, Map map, ProgressGlassPane viewer) is responsible for uploading the zip
	 * file and the given form values into the servlet
	 */
	public void sendDataToServlet(String zipLocation, Map<String, String> map, ProgressGlassPane viewer) throws IOException {

		
		// call to a method responsible for sending the object in the servlet
		sendDataToServlet(this.getConnection(), zipLocation, map, viewer);
	}

	/**
	 * getResponseFromServlet(URLConnection con) is responsible for extracting the data from the inputstream
	 */
	private List<String> getResponseFromServlet(URLConnection con) throws IOException, ClassNotFoundException {
		// create the input stream from the connection
		InputStream instr = con.getInputStream();
		List<String> messages;
		try {
			// create an input stream where to write the object
			ObjectInputStream inputFromServlet = createListInputStream(instr);
			
			// retrieve the object and cast it into String List
			messages = (List<String>) (inputFromServlet.readObject());
		} finally {
			// close the input stream
			instr.close();
		}
		
		return messages;
	}

	/**
	 * createListInputStream(InputStream in) creates an object input stream limited to java.lang and java.util classes
	 */
	private static ObjectInputStream createListInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName().replaceFirst("^\\[+L", "");
				if (!name.startsWith("java.lang.") && !name.startsWith("java.util.")) {
					throw new InvalidClassException(desc.getName(), "Class not allowed in servlet response");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * sendDataToServlet(URLConnection con, String zipLocation, Map map, ProgressGlassPane viewer) sends the form
	 * values and the zip file into the servlet as a multipart request
	 */
	private void sendDataToServlet(URLConnection con, String zipLocation, Map<String, String> map, ProgressGlassPane viewer)
			throws IOException {
		OutputStream os = con.getOutputStream();
		
		BufferedOutputStream bos = new BufferedOutputStream(os);
		
		/*
		 * reading zipped file in chunks
		 */
		InputStream is = new FileInputStream(zipLocation);
		
		BufferedInputStream bis = new BufferedInputStream(is);
		
		try {
		
		Integer bufferSize=0;
		
		int percent = 1;
		
		String lineEnd = "\r\n";
		
	    String twoHyphens = "--";

	    log.info("boundary = " + boundary);

		// Write name value pair into request
		viewer.setProgress(viewer.getProgress(), "Uploading ");
		// Credentials travel in the body only for the webstart servlet, and then the map must be
		// non-null. The overload without a map passes null, so it suits only the applet servlet,
		// which authenticates by session cookie.
		if (webstartServletName.equals(servletName)) {

			// Each form part is --boundary CRLF, a Content-Disposition header, an empty line, then
			// the value and CRLF. getBytes() uses the platform default charset.
			bos.write((twoHyphens + boundary + lineEnd).getBytes());
			bos.write(("Content-Disposition: form-data; name=\"username\""
					+ lineEnd + lineEnd).getBytes());
			
			// A missing key is written as the text "null".
			bos.write((map.get("username") + lineEnd).getBytes());
			bos.write((twoHyphens + boundary + lineEnd).getBytes());
			bos.write(("Content-Disposition: form-data; name=\"password\""
					+ lineEnd + lineEnd).getBytes());

			bos.write((map.get("password") + lineEnd).getBytes());
		}
		
		bos.write((twoHyphens + boundary + lineEnd).getBytes());
		bos.write(("Content-Disposition: form-data; name=\"resourceId\""
				+ lineEnd + lineEnd).getBytes());
		bos.write((AppletSingleton.getInstance().getCftId() + lineEnd).getBytes());
		
		bos.write((twoHyphens + boundary + lineEnd).getBytes());
		bos.write(("Content-Disposition: form-data; name=\"groupId\""
				+ lineEnd + lineEnd).getBytes());
		bos.write((AppletSingleton.getInstance().getGroupId() + lineEnd).getBytes());
		
		
		bos.write((twoHyphens + boundary + lineEnd).getBytes());
		bos.write(("Content-Disposition: form-data; name=\"zipLength\""
				+ lineEnd + lineEnd).getBytes());
		bos.write((zipLength + lineEnd).getBytes());

		// submTenderId is sent only when getMany_for_one() prints "false" and the tender is marked
		// as uploaded.
		if(ApplicationSingleton.getInstance().getBody().getMany_for_one().toString().equals("false") && AppletSingleton.getInstance().isTenderUploaded()) {
			bos.write((twoHyphens + boundary + lineEnd).getBytes());
			bos.write(("Content-Disposition: form-data; name=\"submTenderId\""
					+ lineEnd + lineEnd).getBytes());
			bos.write((AppletSingleton.getInstance().getSubmTenderId() + lineEnd).getBytes());

		}

		// Omitted when unset, otherwise sent as "true" or "false".
		if(AppletSingleton.getInstance().getEditedProofDoc() != null){
			bos.write((twoHyphens + boundary + lineEnd).getBytes());
			bos.write(("Content-Disposition: form-data; name=\"editedProofDoc\""
					+ lineEnd + lineEnd).getBytes());
			bos.write((Boolean.toString(AppletSingleton.getInstance().getEditedProofDoc())
					+ lineEnd).getBytes());
		}

		 viewer.setProgress(viewer.getProgress()+10, "Uploading ");

		// Write file attribute into request
		bos.write((twoHyphens + boundary + lineEnd).getBytes());

	    bos.write(("Content-Disposition: form-data; name=\"uploadedfile\";filename="
	    		+ "\"" + fileName + "\"" + lineEnd).getBytes());
	    	
	    // This empty line ends the file part's headers. No Content-Type is sent for the file.
	    bos.write(lineEnd.getBytes());


		// choose the chunk size from the zip length (10 MB, 100 KB, 1 MB limits)
		if(zipLength > 10485760L) {
			bufferSize = (int) (zipLength/500);
			percent = 5;
		} else if(zipLength < 102400L) {
			bufferSize = 102400;
		} else if (zipLength < 1048576L) {
			bufferSize = (int) (zipLength/100);
		} else {
			bufferSize = (int) (zipLength/100);
		}
		
		byte[] buffer = new byte[bufferSize];

		int read, percCounter = 0;
		
		// Reads to end of file, not to zipLength, so a file larger than zipLength simply takes
		// more chunks.
		while ( (read = bis.read(buffer)) != -1 ) {
			// Transmitting the chunk of bytes to application
			bos.write(buffer, 0, read);
			
			percCounter ++;

			//Update progress bar
			if (percent == 5) {
				if (percCounter % 5 == 0) {
					uploadPercent++;
				}
			} else {
				uploadPercent++;
			}
			// Maps steps onto 39 to 99. uploadPercent 1 gives 40 + (0 - 1) = 39, and 100 gives 40
			// + 59 = 99.
			int i = (int)(uploadPercent*0.6) - 1;
			viewer.setProgress(40 + i, "Uploading ");
		}

		bos.write(lineEnd.getBytes());
		// Closing delimiter --boundary--, which tells the servlet the last part has ended.
		bos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
		
		bos.flush();
		} finally {
			// Resets the shared counter so the next upload starts from zero.
			uploadPercent = 0;
			try {
				bis.close();
			} finally {
				bos.close();
			}
		}
	}

	/**
	 * getConnectionCyprus() is responsible for setting the connection between the client and the server
	 * @param hostName the host to whom the client is connecting
	 * @param servletName the name of the servlet to which the connection is made
	 */
	private URLConnection getConnectionCyprus(String hostName, String hostPort, String protocol, String contextPath, String servletName) throws IOException {
		// create the URL String
		log.info("url!!!=" + protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + servletName);
		URL secureServlet = new URL(protocol + "://" + hostName + hostPort + "/" + contextPath + "/" + servletName);

		// A non-HTTP protocol fails this cast. The constructor catches the exception and leaves
		// status false.
		HttpURLConnection con = (HttpURLConnection) secureServlet.openConnection();



		// Setup the connection with the new servlet
		con.setDoInput(true);

		con.setDoOutput(true);

		con.setUseCaches(false);


		// Use a post method
		con.setRequestMethod("POST");

		con.setRequestProperty("Connection", "Keep-Alive");

		// Must match the boundary written into the body.
		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

		// Only the applet servlet gets the session cookie. The webstart servlet receives username
		// and password in the body instead.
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
