// Stand-in for the mail server the app sends prescriptions to (test/start only; not shipped in the app).
package com.lannenia.stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A minimal plain SMTP receiver on 127.0.0.1 (HELO/EHLO, MAIL FROM, RCPT TO, DATA, RSET, NOOP,
 * QUIT; no auth, no TLS) that keeps every mail it receives, raw and parsed.
 */
public class SmtpReceiver {

    /** One received mail: envelope, raw text and the parsed subject, body text and attachments. */
    public static class ReceivedMail {
        public String from;
        public final List<String> recipients = new ArrayList<>();
        public String raw;
        public String subject;
        public String body = "";
        public final List<String> attachmentNames = new ArrayList<>();
        public final List<byte[]> attachments = new ArrayList<>();

        @Override
        public String toString() {
            return "mail from " + from + " to " + recipients + ", subject \"" + subject + "\", attachments " + attachmentNames;
        }
    }

    private final ServerSocket serverSocket;
    private final List<ReceivedMail> mails = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;

    public SmtpReceiver(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "stub-smtp");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The mails received so far, oldest first. */
    public List<ReceivedMail> mails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> session(socket), "stub-smtp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void session(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            reply(out, "220 localhost stub SMTP ready");
            ReceivedMail mail = new ReceivedMail();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("EHLO")) {
                    // SIZE is advertised, but no limit is enforced on the data that follows. A
                    // server that advertises SIZE would refuse a larger message.
                    reply(out, "250-localhost\r\n250-8BITMIME\r\n250 SIZE 52428800");
                } else if (cmd.startsWith("HELO")) {
                    reply(out, "250 localhost");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    mail = new ReceivedMail();
                    mail.from = address(line.substring(10));
                    reply(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    // RCPT TO is accepted even before any MAIL FROM, filling a mail with a null
                    // sender. A standard SMTP server answers 503 for that bad sequence.
                    mail.recipients.add(address(line.substring(8)));
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder raw = new StringBuilder();
                    // If the connection closes before the lone ".", the partial text is still
                    // parsed and kept as a mail. A standard server drops an unfinished message.
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        raw.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                    }
                    mail.raw = raw.toString();
                    parse(mail);
                    mails.add(mail);
                    System.out.println("[stub-server] received " + mail);
                    reply(out, "250 OK queued");
                    mail = new ReceivedMail();
                } else if (cmd.startsWith("RSET")) {
                    mail = new ReceivedMail();
                    reply(out, "250 OK");
                } else if (cmd.startsWith("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.startsWith("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            if (running) e.printStackTrace();
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String address(String s) {
        s = s.trim();
        int lt = s.indexOf('<'), gt = s.indexOf('>');
        return lt >= 0 && gt > lt ? s.substring(lt + 1, gt) : s.split(" ")[0];
    }

    /** Fills subject, body text and attachments from the raw text with a MimeMessage. */
    private static void parse(ReceivedMail mail) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(mail.raw.getBytes(StandardCharsets.ISO_8859_1)));
            mail.subject = message.getSubject();
            collect(message, mail);
        } catch (Exception e) {
            System.out.println("[stub-server] could not parse mail: " + e);
        }
    }

    private static void collect(Part part, ReceivedMail mail) throws Exception {
        Object content = part.getContent();
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart child = multipart.getBodyPart(i);
                collect(child, mail);
            }
        } else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            mail.attachmentNames.add(part.getFileName());
            try (InputStream in = part.getInputStream()) {
                mail.attachments.add(Request.readAll(in));
            }
        } else if (content instanceof String) {
            mail.body += content;
        }
    }
}
