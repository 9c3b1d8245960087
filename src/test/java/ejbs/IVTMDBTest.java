package ejbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jakarta.annotation.Resource;
import jakarta.ejb.embeddable.EJBContainer;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Message;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class IVTMDBTest
{
	private static EJBContainer container;

	@Resource
	private ConnectionFactory factory;

	@Resource(name = "IVTQueue")
	private Queue queue;

	private Connection connection;
	private Session session;

	@BeforeClass
	public static void start()
	{
		container = EJBContainer.createEJBContainer();
	}

	@AfterClass
	public static void stop()
	{
		container.close();
	}

	@Before
	public void connect() throws Exception
	{
		// JUnit makes a new instance per test, so each one must be bound again to get its
		// @Resource fields filled.
		container.getContext().bind("inject", this);
		connection = factory.createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@After
	public void disconnect() throws Exception
	{
		// Closing the connection also closes the session and its temporary queues.
		connection.close();
	}

	@Test
	public void repliesCorrelatedAndNonPersistent() throws Exception
	{
		Message request = session.createMessage();
		TextMessage reply = (TextMessage) IVT.send(session, queue, "-", request);
		assertEquals("IBM MQ Jakarta EE Connector Architecture IVT test response message from the WMQ_JAKARTA_IVT_MDB", reply.getText());
		assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
		assertEquals(DeliveryMode.NON_PERSISTENT, reply.getJMSDeliveryMode());
	}

	@Test
	public void usesLocalJndiCfOnly() throws Exception
	{
		assertNotNull(IVT.send(session, queue, "java:openejb/Resource/Default JMS Connection Factory", session.createMessage()));
		// The same factory under an openejb: name must get no reply within five seconds.
		assertNull(IVT.send(session, queue, "openejb:Resource/Default JMS Connection Factory", session.createMessage()));
	}

	@Test
	public void refusesRequestWithoutReplyTo() throws Exception
	{
		String refusal = "does not have a replyTo queue set";
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// The refusal is detected only through standard error; autoflush makes each write visible
		// at once.
		System.setErr(new PrintStream(err, true));
		try
		{
			session.createProducer(queue).send(session.createMessage());
			// Polls up to 50 times at 100 ms, about five seconds, since the message is handled
			// asynchronously.
			for (int i = 0; i < 50 && !err.toString().contains(refusal); i++)
			{
				Thread.sleep(100);
			}
		}
		finally
		{
			System.setErr(stderr);
		}
		assertTrue(err.toString().contains(refusal));
	}
}
