/*
 * Shows a five-star rating dialog and sends the chosen rating to a review script on PVars.server.
 * A star tap lights that many stars and reveals one of two button rows. One or two stars reveal
 * the text box with the message buttons. Three to five stars hide the text box and show the other
 * row. Only the first accepted tap counts, because the static choosen flag then blocks further
 * star taps. Each send button starts a PostReview task that posts in the background, and the
 * dialog is dismissed at once without waiting for it.
 */
package com.ixmevex.bloodpressure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The dialog is its own click listener for all five stars and four buttons, and onClick tells them
 * apart by view id.
 */
public class LDialog extends Dialog implements android.view.View.OnClickListener {

    private ImageView star1, star2, star3, star4, star5;
    private EditText edit;
    private TextView info1;
    private View  seperator;
    private LinearLayout buttons_star1, buttons_star5;
    private Button btn_send, btn_no, btn_send1, btn_no1;
    /**
     * Public and static, so it is shared by every LDialog and outlives dismissal. This class never
     * sets it back to false, so once it is true onClick ignores every star tap.
     */
    public static boolean choosen;
    /**
     * Star count from the accepted tap, 1 to 5. It stays 0 if a send button is pressed before any
     * star tap.
     */
    private int chosen_stars;
    private String msg;

    private Context context;

    /**
     * The dialog is built on root. context is kept for the package name, the package manager and
     * the store intent in onClick.
     */
    public LDialog(Activity root, Context context) {
        super(root);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Android enforces by
        // throwing once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        edit = findViewById(R.id.edittext);
        info1 = findViewById(R.id.info1);
        seperator = findViewById(R.id.seperator);
        btn_send = findViewById(R.id.btn_send_msg);
        btn_no = findViewById(R.id.btn_no_send_msg);
        btn_send1 = findViewById(R.id.btn_send_msg1);
        btn_no1 = findViewById(R.id.btn_no_send_msg1);
        buttons_star1 = findViewById(R.id.buttons_star1);
        buttons_star5 = findViewById(R.id.buttons_star5);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        btn_send.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        btn_send1.setOnClickListener(this);
        btn_no1.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star1:

                // Each star case greys all five stars first and then lights stars 1 to n, so the
                // picture never depends on what was lit before.
                if (!choosen) {
                    greyStars();
                    // Low ratings hide the buttons_star5 row and show the text box together with
                    // the buttons_star1 row.
                    buttons_star5.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.goodyellow);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    buttons_star1.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 1;
                }
                break;
            case R.id.star2:
                if (!choosen) {
                    greyStars();
                    buttons_star5.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.goodyellow);
                    star2.setImageResource(R.drawable.goodyellow);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    buttons_star1.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 2;
                }
                break;
            case R.id.star3:
                if (!choosen) {
                    greyStars();
                    // Ratings of three or more hide the text box and the buttons_star1 row and
                    // show buttons_star5 instead.
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.goodyellow);
                    star2.setImageResource(R.drawable.goodyellow);
                    star3.setImageResource(R.drawable.goodyellow);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 3;
                }
                break;
            case R.id.star4:
                if (!choosen) {
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.goodyellow);
                    star2.setImageResource(R.drawable.goodyellow);
                    star3.setImageResource(R.drawable.goodyellow);
                    star4.setImageResource(R.drawable.goodyellow);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 4;
                }
                break;
            case R.id.star5:
                if (!choosen) {
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.goodyellow);
                    star2.setImageResource(R.drawable.goodyellow);
                    star3.setImageResource(R.drawable.goodyellow);
                    star4.setImageResource(R.drawable.goodyellow);
                    star5.setImageResource(R.drawable.goodyellow);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 5;
                }
                break;
            case R.id.btn_send_msg:
                // The text is trimmed. If it ends up empty, PostReview leaves the msg field out of
                // the request.
                msg = edit.getText().toString().trim();
                // Both send paths pass the fixed app id 161 through as the app_id form field.
                postReview(161, chosen_stars, msg);
                // dismiss runs right after execute, so the dialog closes while the post is still
                // in flight and the reply is never shown.
                dismiss();
                break;
            case R.id.btn_no_send_msg:
                dismiss();
                break;
            case R.id.btn_send_msg1:
                try {
                    msg = "";
                    // The empty message makes PostReview send only two fields, for four stars
                    // app_id=161&chosen_stars=4.
                    postReview(161, chosen_stars, msg);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    // resolveActivity returns null when no app handles market: links, and then the
                    // launch is skipped. Any exception is swallowed so the dialog still dismisses.
                    if (i.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(i);
                    }
                } catch (Exception e) {}
                dismiss();
                break;
            case R.id.btn_no_send_msg1:
                dismiss();
                break;
        }
    }

    /**
     * Resets all five stars to the grey drawable. Every star case calls this before lighting its
     * own stars.
     */
    public void greyStars() {
        star1.setImageResource(R.drawable.goodgray);
        star2.setImageResource(R.drawable.goodgray);
        star3.setImageResource(R.drawable.goodgray);
        star4.setImageResource(R.drawable.goodgray);
        star5.setImageResource(R.drawable.goodgray);
    }

    /**
     * Starts a new task on every call. The task copies its three arguments, so later changes to
     * the dialog's fields do not reach it.
     */
    private void postReview(int app_id, int chosen_stars, String msg) {
        new PostReview(app_id, chosen_stars, msg).execute();
    }


    /**
     * As a non-static inner class, the task keeps a reference to the dialog until doInBackground
     * returns.
     */
    private class PostReview extends AsyncTask<Void, Void, Void> {
        int app_id, chosen_stars;
        String msg;

        public PostReview(int app_id, int chosen_stars, String msg) {
            this.app_id = app_id;
            this.chosen_stars = chosen_stars;
            this.msg = msg;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Any IOException, from connect through reading the reply, is dropped and the task
            // returns null. The connection is closed either way.
            HttpURLConnection conn = null;
            try {

                String link = "http://" + PVars.server + "/u/scripts/send_review.php";
                URL url = new URL(link);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is form-urlencoded, with each name and value URL-encoded as UTF-8. Five
                // stars with no message give app_id=161&chosen_stars=5.
                String data = URLEncoder.encode("app_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(app_id), "UTF-8") + "&" +
                        URLEncoder.encode("chosen_stars", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(chosen_stars), "UTF-8");

                // msg is added only when it is non-null and not blank after trimming.
                if (msg != null && !msg.trim().equals("")) {
                    data += "&" +
                            URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8");
                }
                writer.write(data);
                writer.flush();
                // Closing the writer finishes the body. getInputStream below then waits for the
                // response and throws IOException on an HTTP error status.
                writer.close();
                os.close();

                Reader reader;
                StringBuilder builder;

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                builder = new StringBuilder();
                // Reads the reply one char at a time until read returns -1. The text is only
                // logged.
                for (int c = reader.read(); c >= 0; c = reader.read()) {
                    builder.append((char) c);
                }
                reader.close();
                Log.d("STRING", "message: " + builder.toString());
            } catch (IOException e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }
}
