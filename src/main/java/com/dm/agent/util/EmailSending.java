/*
 * Sends a plain-text mail through an authenticating SMTP server whose host, sender and credentials
 * come from AgentParams. send never throws; it prints its outcome and returns it as text.
 */
package com.dm.agent.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends job result emails.
 *
 **/

public class EmailSending {

    private EmailSending(){

    }

    /**
     * send Email.
     * @param email_address recipient address(es).
     * @param resultMessage message text.
     * @return result description.
     */
    public static String send(String email_address,String resultMessage) {
    	 
        String to = email_address;
        String smtpHost = AgentParams.getInstance().getEmailSmtp(); 
        String from = AgentParams.getInstance().getEmailAddress();
        String showName = AgentParams.getInstance().getEmailShowName();
        String user = AgentParams.getInstance().getEmailUser();
        String pwd = AgentParams.getInstance().getEmailPwd(); 
        try {
            // Mail session properties
            Properties props = new Properties();
     
            // Setup mail server
            props.put("mail.smtp.host",smtpHost);
            // Authentication is always requested; the TAuthenticator set up with the configured
            // user and password goes to the session for it.
            props.put("mail.smtp.auth", "true");
            TAuthenticator ta = new TAuthenticator();
            ta.init(user,pwd);
            Session session = Session.getInstance(props,ta);
            session.setDebug(false);
            // Define message
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from,showName));
            // The recipient string is parsed non-strictly as a comma-separated address list, so
            // one call can reach several recipients.
            message.addRecipients(Message.RecipientType.TO,InternetAddress.parse(
            to,false));
            message.setSubject("作业执行结果");
            // The body is encoded in gb2312, so characters outside that charset can't be sent
            // intact.
            message.setText(resultMessage,"gb2312");
            message.setSentDate(new Date());

            // Send message
             Transport transport=session.getTransport("smtp");
			 transport.connect();
			 // Closing in finally releases the SMTP connection even when sending fails; the
			 // exception still reaches the catch below.
			 try {
				 transport.sendMessage(message,message.getAllRecipients());
			 } finally {
				 transport.close();
			 }
			 Tools.println("邮件发送成功");
			 return "邮件发送成功";
        } catch(Exception me) {
        	// Details are printed only in debug mode, with the password masked; the returned text
        	// carries just the exception message.
        	if (Constant.DEBUG)
        	{
	        	Tools.println("to:" + to);
	            Tools.println("smtpHost:" + smtpHost);
	            Tools.println("from:" + from);
	            Tools.println("user:" + user);
	            Tools.println("pwd:******");
	            me.printStackTrace();
        	}
        	Tools.println("邮件发送失败:" + me.getMessage());
            return "邮件发送失败" + me.getMessage();
        }
    }

}
