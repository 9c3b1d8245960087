/*
 * Starts an embedded EJB container and has it inject a JMS connection factory and queue into an
 * IVT instance. It then sends one request per argument, printing each reply and whether the
 * reply's correlation ID matches the request's message ID.
 */
package ejbs;

import jakarta.annotation.Resource;
import jakarta.ejb.embeddable.EJBContainer;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

// Deploys IVTMDB in OpenEJB's embedded container and sends it a request for each argument
public class IVT
{
	@Resource
	private ConnectionFactory factory;

	@Resource(name = "IVTQueue")
	private Queue queue;

	public static void main(String[] args) throws Exception
	{
		EJBContainer container = EJBContainer.createEJBContainer();
		IVT ivt = new IVT();
		// Binding under "inject" makes the container fill the @Resource fields, so factory and
		// queue are null before this line.
		container.getContext().bind("inject", ivt);
		try (Connection connection = ivt.factory.createConnection())
		{
			// Without start, the consumer in send would receive no messages.
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// With no arguments, one request goes out without the JNDI_CF property.
			for (String cf : args.length == 0 ? new String[] {"-"} : args)
			{
				Message request = session.createMessage();
				TextMessage reply = (TextMessage) send(session, ivt.queue, cf, request);
				System.out.println(cf + ": " + (reply == null ? "no reply within 5 seconds"
					: reply.getText() + ", correlated: " + request.getJMSMessageID().equals(reply.getJMSCorrelationID())));
			}
		}
		container.close();
	}

	// Sends the request with JNDI_CF cf ("-": none); returns the reply, or null after 5 seconds
	static Message send(Session session, Queue queue, String cf, Message request) throws JMSException
	{
		// Each request gets a fresh temporary queue, so a reply meant for an earlier request
		// cannot be picked up.
		Queue replyQueue = session.createTemporaryQueue();
		request.setJMSReplyTo(replyQueue);
		if (!"-".equals(cf))
		{
			request.setStringProperty("JNDI_CF", cf);
		}
		session.createProducer(queue).send(request);
		return session.createConsumer(replyQueue).receive(5000);
	}
}
