/*
 * Shows outfit items as a grid of preview images. In market mode they come from the local
 * database; in backpack mode they come from a server equipment request. Two spinners filter the
 * grid by equipment type and player class. The fields class_int, eq_type_int and eq_mode are
 * shared by all handlers, and each Display method switches eq_mode to its own mode. Each Display
 * method builds a data array and an image-path list in the same order, so a grid position picks
 * the same item in both. Tapping a tile opens OutfitInfoFragment with the mode, class, type, image
 * path and item JSON.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutfitFragment extends Fragment {
    /**
     * A value of -1 means not yet chosen. Class and type are stored as spinner position plus one.
     */
    int class_int = -1, eq_type_int = -1, eq_mode = -1;
    GOQClient client;
    /**
     * Each array is filled in step with its image list, so grid position n indexes both.
     */
    JSONArray data_backpack, data_market;
    ArrayList<String> market_images_list, backpack_images_list;
    TextView change_outfit_hint;
    GridView outfit_gridview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.outfit, container, false);
        FontImport.setFont(getActivity(), v);

        change_outfit_hint = (TextView) v.findViewById(R.id.change_outfit_hint);

        // Only when all three are still -1 does this set defaults of warrior and weapon and take
        // eq_mode from the "eq_mode" argument. A rebuilt view on the same instance keeps the
        // earlier choices. Arguments must have been set, or getArguments() returns null here.
        if (class_int == -1 && eq_type_int == -1 && eq_mode == -1) {
            class_int = GOQConstants.PlayerClass.WARRIOR;
            eq_type_int = GOQConstants.Outfit.WEAPON;
            eq_mode = getArguments().getInt("eq_mode");
        }

        market_images_list = new ArrayList<>();
        backpack_images_list = new ArrayList<>();

        outfit_gridview = (GridView) v.findViewById(R.id.outfit_gridview);
        outfit_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                OutfitInfoFragment frag = new OutfitInfoFragment();
                Bundle args = new Bundle();
                args.putInt("eq_mode", eq_mode);
                args.putInt("class", class_int);
                args.putInt("eqtype", eq_type_int);

                try {
                    // In backpack mode, selected_item is the database row for the entry's ITEM_ID,
                    // and "_index" is copied from the server entry. In market mode, selected_item
                    // is the market row itself. In any other mode, only mode, class and type are
                    // sent. If a JSONException occurs, the info fragment still opens with the
                    // arguments put so far.
                    if (eq_mode == GOQConstants.Outfit.BACKPACK) {
                        args.putString("image", backpack_images_list.get(pos));
                        GOQDBHelper db = new GOQDBHelper(getActivity());
                        args.putString("selected_item", db.getItemByID(data_backpack.getJSONObject(pos).getInt("ITEM_ID")).toString());
                        args.putString("_index", data_backpack.getJSONObject(pos).getString("_index"));
                    } else if (eq_mode == GOQConstants.Outfit.MARKET) {
                        args.putString("image", market_images_list.get(pos));
                        args.putString("selected_item", data_market.getJSONObject(pos).toString());
                    }
                } catch (JSONException e) {
                    CustomLog.ex(e);
                }
                frag.setArguments(args);
                GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
            }
        });

        LinearLayout spinners_layout = (LinearLayout) v.findViewById(R.id.spinners_layout);
        ArrayList<String> eq_types = new ArrayList<>();
        eq_types.add(getString(R.string.weapons));
        eq_types.add(getString(R.string.armor));
        final SpinnerCustomView eq_type = new SpinnerCustomView(getActivity(), eq_types);
        eq_type.setWeight(0.5f);
        eq_type.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                // Spinner positions start at 0, so position 0 gives 1. The setSelection call below
                // maps back with minus one.
                eq_type_int = pos + 1;
                if (eq_mode == GOQConstants.Outfit.BACKPACK) {
                    // The grid reloads in the current mode. If eq_mode is neither backpack nor
                    // market, nothing is reloaded.
                    DisplayBackpack();
                } else if (eq_mode == GOQConstants.Outfit.MARKET) {
                    DisplayMarket();
                }
            }
        });
        // This restores the stored type; for example, eq_type_int 2 selects position 1.
        eq_type.setSelection(eq_type_int - 1);
        spinners_layout.addView(eq_type);

        ArrayList<String> eq_classes = new ArrayList<>();
        eq_classes.add(getString(R.string.warrior));
        eq_classes.add(getString(R.string.mage));
        eq_classes.add(getString(R.string.druid));
        final SpinnerCustomView eq_class = new SpinnerCustomView(getActivity(), eq_classes);
        eq_class.setWeight(0.5f);
        eq_class.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                // Same 0-to-1 mapping as the type spinner, restored below by
                // setSelection(class_int - 1).
                class_int = pos + 1;
                if (eq_mode == GOQConstants.Outfit.BACKPACK) {
                    DisplayBackpack();
                } else if (eq_mode == GOQConstants.Outfit.MARKET) {
                    DisplayMarket();
                }
            }
        });
        eq_class.setSelection(class_int - 1);
        spinners_layout.addView(eq_class);

        Button backpack = (Button) v.findViewById(R.id.backpack);
        backpack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backpack mode sends a server request, and the grid changes only when its
                // response arrives.
                DisplayBackpack();
            }
        });
        Button market = (Button) v.findViewById(R.id.market);
        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMarket();
            }
        });

        return v;
    }

    /**
     * Reads every database item for class_int and keeps those whose _category matches eq_type_int.
     * Weapon previews are at textures/previews/item_<id>.jpg. Armour previews add a
     * <race>_<gender> folder from the current avatar, because armour images depend on the avatar.
     */
    private void DisplayMarket() {

        GOQDBHelper db = new GOQDBHelper(getActivity());
        JSONArray items = db.getItems(class_int);
        // A new array and a cleared list stop results from the previous filter from staying in the
        // grid.
        data_market = new JSONArray();
        market_images_list.clear();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject obj = items.getJSONObject(i);
                // Only the chosen type is listed; data_market and market_images_list grow together,
                // so a grid position points to the same item in both.
                if (obj.getInt("_category") != eq_type_int) {
                    continue;
                }
                data_market.put(obj);
                if (eq_type_int == GOQConstants.Outfit.WEAPON) {
                    market_images_list.add(getActivity().getExternalFilesDir(null) + "/textures/previews/item_" + obj.getString("_id") + ".jpg");
                } else if (eq_type_int == GOQConstants.Outfit.ARMOUR) {
                    market_images_list.add(getActivity().getExternalFilesDir(null) + "/textures/previews/" + GOQStaticData.getAvatar().getRace() + "_" + GOQStaticData.getAvatar().getGender() + "/item_" + obj.getString("_id") + ".jpg");
                }
            } catch (JSONException e) {
                CustomLog.ex(e);
            }
        }
        change_outfit_hint.setText(getString(R.string.market));
        // Once the mode is set to market, later spinner changes reload the market.
        eq_mode = GOQConstants.Outfit.MARKET;
        // A new adapter is created on each display, over the freshly filled list.
        outfit_gridview.setAdapter(new GridViewTilesAdapter(getActivity(), market_images_list));

    }

    /**
     * Each call makes its own client and asks the server for equipment for class_int. The result
     * is parsed as a JSON array of entries, each carrying ITEM_ID.
     */
    private void DisplayBackpack() {
        GOQClient client = new GOQClient(this);
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {
                try {
                    backpack_images_list.clear();
                    JSONArray temp = new JSONArray(result);
                    data_backpack = new JSONArray();
                    GOQDBHelper db = new GOQDBHelper(getActivity());
                    for (int i = 0; i < temp.length(); i++) {
                        JSONObject obj = temp.getJSONObject(i);
                        int item_id = obj.getInt("ITEM_ID");
                        // The type is looked up in the local database by ITEM_ID, not read from
                        // the server entry.
                        int item_type = db.getItemByID(item_id).getInt("_category");
                        if (item_type == eq_type_int) {
                            if (eq_type_int == GOQConstants.Outfit.WEAPON) {
                                backpack_images_list.add(getActivity().getExternalFilesDir(null) + "/textures/previews/item_" + String.valueOf(item_id) + ".jpg");
                            } else if (eq_type_int == GOQConstants.Outfit.ARMOUR) {
                                backpack_images_list.add(getActivity().getExternalFilesDir(null) + "/textures/previews/" + GOQStaticData.getAvatar().getRace() + "_" + GOQStaticData.getAvatar().getGender() + "/item_" + String.valueOf(item_id) + ".jpg");
                            }
                            // The entry is added only when its type matches, so data_backpack and
                            // backpack_images_list keep the same positions.
                            data_backpack.put(obj);
                        }
                    }
                    change_outfit_hint.setText(getString(R.string.backpack));
                    // The mode, hint and grid change only after a successful parse. If parsing
                    // fails, the previous view and mode stay as they were.
                    eq_mode = GOQConstants.Outfit.BACKPACK;
                    outfit_gridview.setAdapter(new GridViewTilesAdapter(getActivity(), backpack_images_list));
                } catch (JSONException e) {
                    CustomLog.ex(e);
                }
            }
        });
        // The class number is sent as a string; for example, class_int 2 is sent as "2".
        client.sendRequest(new GOQMethod().GetEquipment(String.valueOf(class_int)));
    }

}
