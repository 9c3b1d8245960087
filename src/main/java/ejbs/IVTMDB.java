package ejbs;

import Exceptions.Exceptions_2;

import jakarta.ejb.EJBException;
import jakarta.ejb.MessageDrivenBean;
import jakarta.ejb.MessageDrivenContext;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import javax.naming.InitialContext;

public class IVTMDB implements MessageListener, MessageDrivenBean 
{
	private static final long serialVersionUID = -8070254332864574796L;
	private static final String sccsid = "@(#) MQMBID sn=p941-L241002 su=_IV1lJYDLEe-DRZkeHlWduQ pn=com.ibm.mq.jakarta.connector/IVT/ejbs/IVTMDB.java";

	// Default connection factory, used unless a message names another in its JNDI_CF property
	private String cfJNDIName = "java:comp/env/IVTCF";

	 
	public void ejbCreate() 
	 {	 	
	 }
	
	public void ejbRemove() throws EJBException 
	 {
	 }
	
	public void setMessageDrivenContext(MessageDrivenContext messageDrivenContext) throws EJBException 
	 {
	 }
	
/**
 * onMessage method for the MDB. 
 * 
 * This method builds a reply message and replys to the message 
 * recieved at the queue. 
 * 
 */

 public void onMessage(Message message)
	 {
	 Connection	connection = null;	
	 Session session = null;	
	 MessageProducer messageProducer = null;

	 try
		 {
            // Get the destination from JMSReplyTo inside the message
         	Destination replyQueue;
            String msgCfJNDIName = cfJNDIName;
            String tempCf = message.getStringProperty("JNDI_CF");
            if (tempCf != null)
            	{
            	// The name is checked before the lookup, so a message property can only pick a
            	// factory from the local java: namespace or a relative name.
            	if (!isLocalJNDIName(tempCf))
            		{
            		throw new IllegalArgumentException("The IVTMDB received a message whose JNDI_CF property is not a local JNDI name");
            		}
                msgCfJNDIName = tempCf;
	          	}
			
            // Get the Connect the the CF so we can get a JMS Connection
	     	InitialContext context = new InitialContext();				
	     	ConnectionFactory connFactory = (ConnectionFactory)context.lookup(msgCfJNDIName);
	     	
	     	replyQueue = message.getJMSReplyTo();
	     	
			// JMSReplyTo should always be set by previous JMS sender
	     	// when using this messages Queue
        	if (null == replyQueue) 
        		{
           		// Bad occurence lets throw an exception here for MDB and die
           		throw new IllegalArgumentException("The IVTMDB received a message which does not have a replyTo queue set");
           		} // Need replyTo in order to send response        	
        	
        	
        	// Create the connection with the default user id and password
	    	connection = connFactory.createConnection();
	    	
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			
			messageProducer = session.createProducer(replyQueue);
			// Non-persistent delivery means the reply is not kept if the queue manager restarts.
			messageProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
				 
			// Create a message
			TextMessage replyMsg = session.createTextMessage("IBM MQ Jakarta EE Connector Architecture IVT test response message from the WMQ_JAKARTA_IVT_MDB");
				
			// Copying the request's message ID into the correlation ID lets the sender match this
			// reply to its request.
			replyMsg.setJMSCorrelationID(message.getJMSMessageID());			
				
			messageProducer.send(replyMsg);
		}  
	 catch (Exception e) 
		{	
		Exceptions_2.getExceptionHandler().handleException(e);
		}
	finally	
		{
		// Closing the connection also closes the session and producer made from it, on both the
		// success and failure paths.
		if (connection != null)
			{
			try
				{
				connection.close();
				}
			catch (JMSException e)
				{
				Exceptions_2.getExceptionHandler().handleException(e);
				}
			}
		}					

	return;	
 	}

 private static boolean isLocalJNDIName(String name)
	 {
	 int colon = name.indexOf(':');
	 int slash = name.indexOf('/');
	 if (colon < 0 || (slash >= 0 && slash < colon))
		 {
		 return true;
		 }
	 return "java".equals(name.substring(0, colon));
	 }
}
