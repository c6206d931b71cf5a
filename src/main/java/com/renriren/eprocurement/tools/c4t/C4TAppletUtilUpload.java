package com.renriren.eprocurement.tools.c4t;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is responsible for providing the connection to the upload path 
 * servlet.  In addition, it uses this connection in order to move data
 * to and from the servlet.  
 */
public class C4TAppletUtilUpload {

    private URLConnection connection;
    private static final String defaultContextPath = "ldaepps";
    private boolean status;

    /**
     * 
     * Constructor for the C4TAppletUtilUpload. Hides instantiation of the 
     * connection to the server.
     * 
     * @param hostName The application's host name.
     * @param hostPort Application's port.
     * @param protocol Either https or http.
     */
    public C4TAppletUtilUpload(String hostName, String hostPort, String protocol, String contextPath) {
        try {
            setConnection(getConnectionCyprus(hostName, hostPort, protocol, contextPath));
            status = true;
        } catch (Exception e) {
            status = false;
        }
    }

    /**
     * 
     * This method is responsible to read the tender id returned by the servlet.
     * 
     * @return The tender id read from the servlet.
     * 
     * @throws IOException This can be thrown if a connection problem arises.
     * @throws ClassNotFoundException This can be thrown if a data problem 
     *         arises.
     */
    public Long getResponseFromServlet()
            throws IOException, ClassNotFoundException{
        URLConnection con    = getConnection();
        Long tenderId        = getResponseFromServlet(con);

        return tenderId;
    }

    /**
     * 
     * This method is responsible to send data to the upload path servlet.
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
        parcel[0] = dtr;
        sendDataToServlet(this.getConnection(), parcel);
    }

    private Long getResponseFromServlet(URLConnection con)
            throws IOException, ClassNotFoundException {

        InputStream instr         = con.getInputStream();
        ObjectInputStream inputFromServlet = new ObjectInputStream(instr) {
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!"java.lang.Long".equals(name) && !"java.lang.Number".equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in response");
                }
                return super.resolveClass(desc);
            }
        };
        Object obj = inputFromServlet.readObject();
        Long tenderId = (Long)obj;
        
        instr.close();

        return tenderId;
    }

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

    private URLConnection getConnectionCyprus(String hostName, String hostPort, String protocol, String contextPath) 
        throws IOException {
        System.out.println("url!!!=" + protocol + "://" + hostName + hostPort + "/" + contextPath + "/uploadPathServlet");
        URL secureServlet = 
            new URL(protocol + "://" + hostName + hostPort + "/" + contextPath + "/uploadPathServlet");
        URLConnection con = secureServlet.openConnection();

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

    public boolean isStatus() {
        return status;
    }

}
