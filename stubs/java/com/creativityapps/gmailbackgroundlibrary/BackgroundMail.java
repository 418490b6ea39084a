package com.creativityapps.gmailbackgroundlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Stand-in for the com.creativityapps.gmailbackgroundlibrary library (not served by any registry
 * here): a mail builder whose {@link #send()} mails the subject, body and attachments over plain
 * SMTP (android-mail, no auth) on a background thread, to the host and port of the system
 * properties {@code lannenia.smtp.host} (default 127.0.0.1) and {@code lannenia.smtp.port}
 * (default 2525). It shows the sending text in a progress dialog, then the success or error text,
 * and calls the callback on the main thread.
 */
public class BackgroundMail {

    /** Called on the main thread when the mail was sent. */
    public interface OnSuccessCallback {
        void onSuccess();
    }

    /** Called on the main thread when sending failed. */
    public interface OnFailCallback {
        void onFail();
    }

    private final Context context;
    private String username, password, mailto, subject, body;
    private final List<String> attachments = new ArrayList<>();
    private int sendingMessage, sendingMessageSuccess, sendingMessageError;
    private OnSuccessCallback onSuccessCallback;
    private OnFailCallback onFailCallback;

    private BackgroundMail(Context context) {
        this.context = context;
    }

    public static BackgroundMail newBuilder(Context context) {
        return new BackgroundMail(context);
    }

    /** The sender address (kept; the local server needs no login). */
    public BackgroundMail withUsername(String username) {
        this.username = username;
        return this;
    }

    /** Kept only; no auth is done. */
    public BackgroundMail withPassword(String password) {
        this.password = password;
        return this;
    }

    public BackgroundMail withMailto(String mailto) {
        this.mailto = mailto;
        return this;
    }

    public BackgroundMail withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public BackgroundMail withBody(String body) {
        this.body = body;
        return this;
    }

    /** File paths to attach. */
    public BackgroundMail withAttachments(String... paths) {
        Collections.addAll(attachments, paths);
        return this;
    }

    public BackgroundMail withSendingMessage(int resId) {
        sendingMessage = resId;
        return this;
    }

    public BackgroundMail withSendingMessageSuccess(int resId) {
        sendingMessageSuccess = resId;
        return this;
    }

    public BackgroundMail withSendingMessageError(int resId) {
        sendingMessageError = resId;
        return this;
    }

    public BackgroundMail withOnSuccessCallback(OnSuccessCallback callback) {
        onSuccessCallback = callback;
        return this;
    }

    public BackgroundMail withOnFailCallback(OnFailCallback callback) {
        onFailCallback = callback;
        return this;
    }

    /** Sends on a background thread; the result is reported on the main thread. */
    public void send() {
        final ProgressDialog progressDialog;
        if (context instanceof Activity && sendingMessage != 0) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(sendingMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog = null;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    transport();
                    sent = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    sent = false;
                }
                final boolean success = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        int text = success ? sendingMessageSuccess : sendingMessageError;
                        if (text != 0) {
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        }
                        if (success && onSuccessCallback != null) {
                            onSuccessCallback.onSuccess();
                        } else if (!success && onFailCallback != null) {
                            onFailCallback.onFail();
                        }
                    }
                });
            }
        }, "BackgroundMail").start();
    }

    /** Builds the message and hands it to the SMTP server. */
    private void transport() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("lannenia.smtp.host", "127.0.0.1"));
        props.put("mail.smtp.port", System.getProperty("lannenia.smtp.port", "2525"));
        props.put("mail.smtp.auth", "false");
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(username));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailto));
        message.setSubject(subject);
        Multipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        multipart.addBodyPart(text);
        for (String path : attachments) {
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(path);
            multipart.addBodyPart(attachment);
        }
        message.setContent(multipart);
        Transport.send(message);
    }
}
