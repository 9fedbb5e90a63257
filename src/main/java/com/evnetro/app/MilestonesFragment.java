/*
 * Shows the player's milestone and coin totals kept in GOQStaticData and lets the user redeem a
 * promo code. On a PROMOCODE_OK status, the gained milestones and coins are added to the stored
 * totals and the two labels are refreshed. A second client sends add-milestone requests for 1 or
 * 5. The amount waits in add_ms between the click and the response, and on the response it is
 * added to the stored total.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MilestonesFragment extends Fragment {
    /**
     * Holds only one pending amount. Each click overwrites it, and each response adds it and then
     * resets it to 0.
     */
    int add_ms = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.milestones, container, false);
        FontImport.setFont(getActivity(), v);

        final TextView milestones_txt = (TextView) v.findViewById(R.id.milestones_txt);
        milestones_txt.setText(String.valueOf(GOQStaticData.getMilestones()) + " MS");

        final TextView coins_txt = (TextView) v.findViewById(R.id.coins_txt);
        coins_txt.setText(String.valueOf(GOQStaticData.getCoins()) + " coins");

        final EditText editTextPromocode = (EditText) v.findViewById(R.id.editTextPromocode);

        final GOQClient client = new GOQClient(this);
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {
                // The code field is emptied on every response, before the status is read, so it
                // clears on both success and failure.
                editTextPromocode.setText("");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("STATUS");
                    if (status.equals(GOQConstants.ResponseCodes.PROMOCODE_OK)) {
                        int gained_milestones = jsonObject.getInt("MILESTONES");
                        // Gains are added to the stored totals, not set as new values. For
                        // example, 10 stored plus 5 gained shows "15 MS".
                        GOQStaticData.setMilestones(GOQStaticData.getMilestones() + gained_milestones);
                        milestones_txt.setText(String.valueOf(GOQStaticData.getMilestones()) + " MS");

                        int gained_coins = jsonObject.getInt("COINS");
                        GOQStaticData.setCoins(GOQStaticData.getCoins() + gained_coins);
                        coins_txt.setText(String.valueOf(GOQStaticData.getCoins()) + " coins");
                    } else {
                        // Any other status string, including an error code, is passed to
                        // ErrorHandler with the hosting activity.
                        ErrorHandler.handleError(getActivity(), status);
                    }
                } catch (JSONException e) {
                    CustomLog.ex(e);
                }
            }
        });
        Button btnPromocode = (Button) v.findViewById(R.id.btnPromocode);
        btnPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, with no check, so an empty field still sends a
                // request.
                client.sendRequest(new GOQMethod().RedeemPromoCode(String.valueOf(editTextPromocode.getText())));
            }
        });


        final GOQClient milestones_client = new GOQClient(this);
        milestones_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {
                // The result text is not read here. The amount added is add_ms from the last
                // click; for example, 10 stored with add_ms 5 becomes 15, and then add_ms returns
                // to 0.
                GOQStaticData.setMilestones(GOQStaticData.getMilestones() + add_ms);
                milestones_txt.setText(String.valueOf(GOQStaticData.getMilestones()) + " MS");
                add_ms = 0;
            }
        });

        Button add_1_ms = (Button) v.findViewById(R.id.add_1_ms);
        // Both add buttons start hidden, so their click handlers run only once the buttons are
        // made visible.
        add_1_ms.setVisibility(View.GONE);
        add_1_ms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_ms = 1;
                milestones_client.sendRequest(new GOQMethod().AddMilestones(String.valueOf(add_ms)));
            }
        });
        Button add_5_ms = (Button) v.findViewById(R.id.add_5_ms);
        add_5_ms.setVisibility(View.GONE);
        add_5_ms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_ms = 5;
                milestones_client.sendRequest(new GOQMethod().AddMilestones(String.valueOf(add_ms)));
            }
        });
        return v;

    }
}
