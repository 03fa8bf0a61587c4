/*
 * Sends the shared cart as an order with the buyer's name, address and phone. The send button
 * checks the network and reads the three fields on the main thread. It then calls
 * AppClass.cart.sendOrder on a new thread and posts the outcome back to the UI thread. There a
 * null reply toasts needConnection and keeps the screen, and any other reply toasts orderSent and
 * finishes.
 */
package com.peldarex.pharmPro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Takes the buyer's name, address and phone and sends the shared cart with them.
 */
public class OrderActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        Button sendButton = (Button) findViewById(R.id.orderSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network nothing is sent and no thread starts.
                if (!AppClass.isNetworkAvailable()){
                    Toast.makeText(OrderActivity.this, R.string.needConnection, Toast.LENGTH_LONG).show();
                    return;
                }
                // Read here on the main thread, where the views may be touched; the worker only
                // sees these final strings.
                final String name = text(R.id.orderName);
                final String address = text(R.id.orderAddress);
                final String phone = text(R.id.orderPhone);
                // The order goes out on a worker thread; the toast and finish are posted back.
                // Without the server's reply the screen stays, so the order can be sent again.
                new Thread(new Runnable() {
                    public void run() {
                        final String reply = AppClass.cart.sendOrder(name, address, phone);
                        // Toasts and finish must run on the UI thread, so the result is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (reply == null){
                                    Toast.makeText(OrderActivity.this, R.string.needConnection, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Toast.makeText(OrderActivity.this, R.string.orderSent, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * The id has to name an EditText in the order layout, or the cast fails.
     */
    protected String text(int id){
        return ((EditText) findViewById(id)).getText().toString();
    }
}
