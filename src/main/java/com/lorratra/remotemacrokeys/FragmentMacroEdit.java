/*
 * A fragment for editing a page of macro entries: square icon buttons, fancy buttons and separator
 * titles, shown in order in the FlowLayout layout_macro and kept in the same order in
 * macroButtonsList. Pages are read from a JSON file by loadButtons, changed through the add, edit,
 * up, down and delete dialogs, and written back by the save button as
 * {"type":"MacroButtons","version":2,"buttons":[...]}. Every reorder, delete and edit turns a
 * view's child index in layout_macro into an index of macroButtonsList, so the two must always
 * change together. onCreateView must run before onActivityCreated, because the second needs
 * rootView and the list that the first creates. The shared listener_on flag lets code check a
 * color radio button without its listener writing to the JSON.
 */
package com.lorratra.remotemacrokeys;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorratra.objets.ButtonFancy;
import com.lorratra.objets.ButtonSquareIcon;
import com.lorratra.objets.IconAdapter;
import com.lorratra.objets.Utility;
import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMacroEdit extends Fragment {
	
	/**
	 * Inflated in onCreateView. onActivityCreated looks up the toolbar buttons (add, load, clear,
	 * save, separator) in this view.
	 */
	private View rootView;
	/**
	 * Holds one child view per entry, in the same order as macroButtonsList. The create methods
	 * insert into it at a given position.
	 */
	private FlowLayout layout_macro;
	/**
	 * Mirrors layout_macro child for child. Views whose tag holds their JSON (fancy buttons,
	 * separators) and ButtonSquareIcon views are serialized from here on save.
	 */
	private List<View> macroButtonsList;
	/**
	 * Prefilled in the save dialog. loadButtons sets it to the loaded name, and both Clear and a
	 * failed parse reset it to empty.
	 */
	private String default_filename="";
    /**
     * Gates only the two color RadioGroup listeners. Code that checks a radio button lowers it
     * around setChecked so those listeners skip the change.
     */
    private boolean listener_on;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Created here, before onActivityCreated can call loadButtons for the last file, so the
		// list exists before the first entry is added.
		macroButtonsList = new ArrayList<>();
        rootView = inflater.inflate( R.layout.fragment_macro_edit, container, false);
		return rootView;
	}

	@Override
	@SuppressLint("ShowToast")
	public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity, not rootView. It must be assigned before loadButtons
        // below, because every create method adds its view to it.
        layout_macro = getActivity().findViewById( R.id.list_macro );
        Typeface fa = RemoteMacroKeys.fontAwesome;

		Button	btnAdd = rootView.findViewById(R.id.buttonAddMacro);
        btnAdd.setTypeface(fa);
        btnAdd.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMacro();
			}
		} );
        Button	btnL = rootView.findViewById(R.id.buttonLoad);
        btnL.setTypeface(fa);
        btnL.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View view) {
				showDirectory();
			}
		} );

		Button	btnC = rootView.findViewById(R.id.buttonClearMacro);
        btnC.setTypeface(fa);
		btnC.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				new AlertDialog.Builder( getActivity() )
						.setTitle(R.string.clear)
						.setMessage(R.string.remove_all)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clearing the views, the list and the remembered name together
								// keeps the layout and the list aligned, and stops a later save
								// from offering the old file name.
								layout_macro.removeAllViews();
								default_filename="";
								macroButtonsList.clear();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}}).show();
			}
		});
        // The page last used is reopened from the "last_filename" preference. An empty value means
        // nothing is loaded and the page starts blank.
        String last_file = RemoteMacroKeys.prefs.getString("last_filename", "");
        if (!last_file.isEmpty()){
            loadButtons(last_file);
        }

		Button	btnS = rootView.findViewById(R.id.buttonSaveMacro);
        btnS.setTypeface(fa);
		btnS.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Entries are written in list order, which is also screen order, so saving and
				// then loading gives the same layout. Version 2 makes loadButtons read each entry
				// as an object.
				JSONObject json = new JSONObject();
				JSONArray buttons = new JSONArray();

				int size = macroButtonsList.size();
				for(int i = 0; i < size; i++) {
					View v_bt = macroButtonsList.get(i);
					// ButtonSquareIcon serializes itself. Other views in the list are written from
					// their tag, which separator titles and fancy buttons set to their JSON.
					if( v_bt instanceof ButtonSquareIcon) {
						buttons.put(((ButtonSquareIcon)v_bt).getJSONdata());
					}else{
						buttons.put(v_bt.getTag());
					}
				}
                try {
                    json.put("type","MacroButtons");
                    json.put("version",2);
                    json.put("buttons",buttons);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Nothing is written until a name is confirmed in the dialog.
                saveDialog(json);
			}
		} );
        Button btnAddSep = rootView.findViewById(R.id.buttonAddSep );
        btnAddSep.setTypeface(fa);
        btnAddSep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupSeparator();
			}
		} );
	}

    /**
     * Asks for a file name, prefilled with default_filename, and on OK writes the JSON indented by
     * one space through Utility.writeToFile under the typed name. Cancel writes nothing.
     */
    private void saveDialog(final JSONObject json) {
        final EditText input = new EditText(getActivity());
        input.setText(default_filename);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save).setMessage(R.string.save_message).setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Utility.writeToFile(input.getText().toString(), json.toString(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Appends a new entry. Passing the current size as the position puts the view at the end of
     * layout_macro too. "bt_fancy" picks a fancy button, and any other type gives a square one.
     */
    private void addMacro(JSONObject data) {
        macroButtonsList.add(data.optString("type").equals("bt_fancy")
                ? createFancyMacroButton(data, macroButtonsList.size()) : createMacroButton(data, macroButtonsList.size()));
    }

    private void editMacro(JSONObject data, int edit_pos) {
        // Inserting before removing replaces the entry in place, because the old entry shifts to
        // edit_pos+1 and is then dropped. With [A,B,C] and edit_pos 1, the list becomes [A,B',B,C]
        // and then [A,B',C]. The old view leaves layout_macro here, and the create method for its
        // type adds the new one at edit_pos.
        layout_macro.removeViewAt(edit_pos);
        // The create call runs on the UI thread, where runOnUiThread runs its task at once. The
        // new view is therefore already at edit_pos in layout_macro when the list insert happens.
        macroButtonsList.add(edit_pos, data.optString("type").equals("bt_fancy")
                ? createFancyMacroButton(data, edit_pos) : createMacroButton(data, edit_pos));
        macroButtonsList.remove(edit_pos+1);
    }

	/**
	 * Appends a separator title at the end of both the list and the layout, in the same way as
	 * addMacro.
	 */
	private void addSeparator(JSONObject data)
    {
        macroButtonsList.add(createSeparatorTitle(data, macroButtonsList.size()));
	}

	/**
	 * Replaces the separator at edit_pos in place, using the same insert-then-remove order as
	 * editMacro.
	 */
	private void editSeparator(JSONObject data, int edit_pos)
    {
        layout_macro.removeViewAt(edit_pos);
        macroButtonsList.add(edit_pos, createSeparatorTitle(data, edit_pos));
		macroButtonsList.remove(edit_pos+1);
	}

	/**
	 * Clears the page and rebuilds it from the named file, adding each entry at the end so the
	 * file order becomes the list and layout order.
	 */
	private void loadButtons(String filename) {
        default_filename=filename;
		layout_macro.removeAllViews();
		macroButtonsList.clear();

        // définition dynamique de la marge en pixels à partir de dp
        int margin_5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());
        int margin_10 = 2*margin_5;

		// spécifications des dimensions et marges du layout de chaque bouton
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin_10, margin_5, margin_10, margin_5);

		// default_filename is set and the page cleared before the file is read. A parse failure
		// leaves the buttons built up to that point and forgets the name, so a save does not
		// offer to overwrite the file with them.
		try {
			String str = Utility.readFile(filename);
			JSONObject jsonObject = new JSONObject(str);
			// optInt returns 0 when "version" is missing, so files with no version take the older
			// array-per-button branch below.
			int version = jsonObject.optInt( "version" );
			if(version>1){
				JSONArray array_btn = jsonObject.getJSONArray("buttons");
				int size = array_btn.length();
				for (int i = 0; i < size; i++) {
					// optJSONObject returns null for entries that are not objects, and those
					// entries are skipped.
					JSONObject jso_action = array_btn.optJSONObject(i);
					if(jso_action != null) {
						String type = jso_action.optString("type");
						if(type==null) {
							type = "bt_square";
						}
						// A missing "type" yields an empty string, which falls to the default
						// branch and builds a square button. Unknown types are handled the same
						// way.
						switch(type){
							case "bt_square":
							default:
								macroButtonsList.add(createMacroButton(jso_action, macroButtonsList.size()));
								break;
							case "bt_fancy":
								macroButtonsList.add(createFancyMacroButton(jso_action, macroButtonsList.size()));
								break;
							case "sep":
								macroButtonsList.add(createSeparatorTitle(jso_action, macroButtonsList.size()));
								break;
						}
					}
				}
			}else{
				// Older files store each button as an array [name, action, mode]. For example,
				// ["A","B","C"] becomes a square button with name "A", action "B", mode "C", font
				// "fa" and the cogs icon.
				JSONArray array_btn = jsonObject.getJSONArray("buttons");
				int size = array_btn.length();
				for (int i = 0; i < size; i++) {
					JSONArray jsa_action = array_btn.optJSONArray(i);
					if(jsa_action != null) {
						JSONObject jso_action = new JSONObject();
						jso_action.put( "name", jsa_action.optString(0) );
						jso_action.put( "action", jsa_action.optString(1) );
						jso_action.put( "mode", jsa_action.optString(2) );
						jso_action.put( "type", "bt_square" );
						jso_action.put( "ic_type", "fa" );
						jso_action.put( "icon", getString(R.string.fa_cogs) );
						macroButtonsList.add(createMacroButton(jso_action, macroButtonsList.size()));
					}
				}
			}
		} catch ( JSONException e1 ) {
			default_filename="";
			Log.e("JSON", "Json mal formé");
			e1.printStackTrace();
		}
	}
    /**
     * Builds a ButtonFancy from the JSON keys, inserts it into layout_macro at pos and returns it
     * for the caller to put into macroButtonsList at the same index.
     */
    private View createFancyMacroButton(final JSONObject jso_button, final int pos) {
        final ButtonFancy bt = new ButtonFancy(getActivity());
        // spécifications des dimensions et marges du layout de chaque bouton
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bt.setLayoutParams(params);
        // règles de style du layout de chaque bouton
        String ic_color = jso_button.optString("color");
        String bg_color = jso_button.optString("bg_color");
        String txt_color = jso_button.optString("txt_color");
        String border_color = jso_button.optString("bd_color");
        String ic_pos = jso_button.optString("ic_pos");
        bt.setText(jso_button.optString("name"));
        if(!TextUtils.isEmpty(txt_color)){
            bt.setTextColor(Color.parseColor(txt_color));
        }
        bt.setIconResource(jso_button.optString("icon"));
        if(!TextUtils.isEmpty(ic_color)){
            bt.setIconColor(Color.parseColor(ic_color));
        }
        if(!TextUtils.isEmpty(bg_color)) {
            bt.setBackgroundColor(Color.parseColor(bg_color));
        }
        if(!TextUtils.isEmpty(border_color)) {
            bt.setBorderColor(Color.parseColor(border_color));
        }
        // Selects the icon font from "ic_type". Any value other than "fa", "mi" or "iw" leaves the
        // button's own font.
        switch (jso_button.optString("ic_type")){
            case "fa":
                bt.setCustomIconFont(RemoteMacroKeys.fontAwesome);
                break;
            case "mi":
                bt.setCustomIconFont(RemoteMacroKeys.materialIcons);
                break;
            case "iw":
                bt.setCustomIconFont(RemoteMacroKeys.whhg);
                break;
        }

        // A two-step mapping from the stored letter to ButtonFancy's position code: t gives 3, b
        // gives 4, l gives 1, r gives 2. For example, "l" gives id_pos 2 and then
        // setIconPosition(1). An unknown or empty letter leaves id_pos at -1, and no position is
        // set.
        int id_pos=-1;
        switch(ic_pos){
            case "t":
                id_pos=1;
                break;
            case "b":
                id_pos=0;
                break;
            case "l":
                id_pos=2;
                break;
            case "r":
                id_pos=3;
                break;
        }
        // codes de position de l'icône attendus par ButtonFancy
        switch(id_pos){
            case 0:
                bt.setIconPosition(4);
                break;
            case 1:
                bt.setIconPosition(3);
                break;
            case 2:
                bt.setIconPosition(1);
                break;
            case 3:
                bt.setIconPosition(2);
                break;
        }
        // optInt gives 0 for missing width or radius keys.
        bt.setBorderWidth(jso_button.optInt("bd_width"));
        bt.setRadius(jso_button.optInt("bd_radius"));
        // The save button writes this view from its tag.
        bt.setTag(jso_button);

        // pos is passed to btClick, but the menu actions use the view's live index in its parent,
        // because moves change the index after creation.
        bt.setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						btClick(bt, jso_button, pos);
					}
                });
        // ajout du bouton au layout le plus interne
        getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layout_macro.addView(bt, pos);
				}
			});


        return bt;
    }

	/**
	 * ButtonSquareIcon reads its look from the JSON itself. No tag is set, because the save loop
	 * calls getJSONdata on this type.
	 */
	private View createMacroButton(final JSONObject jso_button, final int pos) {

		final ButtonSquareIcon m = new ButtonSquareIcon(getActivity(), jso_button);

		// spécifications des dimensions et marges du layout de chaque bouton
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		m.setLayoutParams(params);
		m.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						btClick(m, jso_button, pos);
					}
				});
		// ajout du bouton au layout le plus interne
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout_macro.addView(m, pos);
			}
		});


		return m;
	}

	/**
	 * Shows the entry menu. Item 0 edits, 1 moves up, 2 moves down and 3 deletes, following the
	 * order of the label and icon arrays.
	 */
	private void btClick(final View m, final JSONObject jso_button, final int pos){
		MenuAdapter adapter = new MenuAdapter(RemoteMacroKeys.fontAwesome, getActivity(),  new String[] {
				getString(R.string.btn_menu_edit),
				getString(R.string.btn_menu_up),
				getString(R.string.btn_menu_down),
				getString(R.string.btn_menu_delete),}, new String[] {
                getString(R.string.fa_pencil),
                getString(R.string.fa_arrow_up),
                getString(R.string.fa_arrow_down),
                getString(R.string.fa_trash),
        },true);
		new AlertDialog.Builder( getActivity() )
				.setTitle(R.string.select_option)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 switch (which) {
						 case 0:
							 // On OK, editMacro replaces the view at its current index.
							 popupMacro(jso_button,layout_macro.indexOfChild(m));
							 break;
						 case 1:
							 // Moving up swaps the entry with the one before it in both
							 // structures. For example, with index 2, list slots 1 and 2 swap and
							 // the view is re-added at child 1. The first entry (index 0) does not
							 // move.
							 int index = ((ViewGroup) m.getParent()).indexOfChild(m);
							 if(index > 0 && macroButtonsList.size()> 1) {
								 View toMove = macroButtonsList.get(index);
								 macroButtonsList.set(index, macroButtonsList.get(index - 1));
								 macroButtonsList.set(index - 1, toMove);
								 layout_macro.removeView(m);
								 layout_macro.addView(m, index - 1);
							 }
							 break;
						 case 2:
							 int indexd = ((ViewGroup) m.getParent()).indexOfChild(m);
							 // Moving down mirrors moving up. With 3 entries and indexd 2, the
							 // test 2 < 2 fails, so the last entry stays put.
							 if(indexd < macroButtonsList.size() - 1 && macroButtonsList.size()> 1) {
								 View toMoved = macroButtonsList.get(indexd);
								 macroButtonsList.set(indexd, macroButtonsList.get(indexd + 1));
								 macroButtonsList.set(indexd + 1, toMoved);
								 layout_macro.removeView(m);
								 layout_macro.addView(m, indexd + 1);
							 }
							 break;
						 case 3:
							 // The list entry must be removed before the view. After removeView, m
							 // has no parent, so its index could no longer be looked up.
							 macroButtonsList.remove(((ViewGroup) m.getParent()).indexOfChild(m));
							 layout_macro.removeView(m);
							 break;
					 }
				}
				})
				.show();
	}
	/**
	 * Builds a separator title from the lay_title layout and inserts it at pos. Its tag holds the
	 * JSON so the save loop can write it, and its click menu works like btClick but edits through
	 * popupSeparator.
	 */
	private View createSeparatorTitle(final JSONObject jso_button, final int pos) {
		// titre servant de séparateur sous forme d'une layout de type LinearLayout semblable à un bouton basique avec un style prédéfini
        final View v = View.inflate(getActivity(), R.layout.lay_title, null);
        v.setTag(jso_button);
        // titre case du layout
        TextView text = v.findViewById(R.id.text);
        // définition du texte affiché sur la 'case"
		if(jso_button.optString("name") != null) {
			text.setText(jso_button.optString("name"));
		}
		v.setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MenuAdapter adapter = new MenuAdapter(RemoteMacroKeys.fontAwesome, getActivity(),  new String[] {
                                getString(R.string.btn_menu_edit),
                                getString(R.string.btn_menu_up),
                                getString(R.string.btn_menu_down),
                                getString(R.string.btn_menu_delete),}, new String[] {
                                getString(R.string.fa_pencil),
                                getString(R.string.fa_arrow_up),
                                getString(R.string.fa_arrow_down),
                                getString(R.string.fa_trash),
                        },true);
						new AlertDialog.Builder( getActivity() )
								.setTitle(R.string.select_option)
								.setAdapter(adapter, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0:
												// The current child index, not the index at
												// creation, is passed so editSeparator replaces the
												// right slot after any moves.
												popupSeparator(jso_button,layout_macro.indexOfChild(v));
												break;
											case 1:
												int index = ((ViewGroup) v.getParent()).indexOfChild(v);
												// Same swap as btClick's move up: the list and
												// layout swap together, and the top entry stays in
												// place.
												if(index > 0 && macroButtonsList.size()> 1) {
													View toMove = macroButtonsList.get(index);
													macroButtonsList.set(index, macroButtonsList.get(index - 1));
													macroButtonsList.set(index - 1, toMove);
													layout_macro.removeView(v);
													layout_macro.addView(v, index - 1);
												}
												break;
											case 2:
												int indexd = ((ViewGroup) v.getParent()).indexOfChild(v);
												// Same swap as btClick's move down, where the last
												// entry stays in place.
												if(indexd < macroButtonsList.size() - 1 && macroButtonsList.size()> 1) {
													View toMoved = macroButtonsList.get(indexd);
													macroButtonsList.set(indexd, macroButtonsList.get(indexd + 1));
													macroButtonsList.set(indexd + 1, toMoved);
													layout_macro.removeView(v);
													layout_macro.addView(v, indexd + 1);
												}
												break;
											case 3:
												// As in btClick, the index is read while v still has
												// a parent, before it is removed from the layout.
												macroButtonsList.remove(((ViewGroup) v.getParent()).indexOfChild(v));
												layout_macro.removeView(v);
												break;
										}
									}
								})
								.show();
					}
				});
        // ajout du titre au layout le plus interne
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout_macro.addView(v, pos);
			}
		});

		return v;
	}

	/**
	 * Opens the create screen with no existing data.
	 */
	private void activityCreateMacro() {
		activityCreateMacro(null, -1 );
	}

	/**
	 * Starts ActivityCreateButton. When editing, the button JSON is passed as a string under the
	 * "data" extra.
	 */
	private void activityCreateMacro(JSONObject edit, int pos) {
		Intent i = new Intent(ActivityMain.instance, ActivityCreateButton.class);
		if(edit !=null){
			i.putExtra("data", edit.toString());
		}
		startActivity(i);
	}
	/**
	 * Replaces the preview with a single centered button built from the current JSON, fancy for
	 * "bt_fancy" and square otherwise. The dialog calls it after each change so the preview
	 * follows jso_button.
	 */
	private void genPreview(LinearLayout lay, JSONObject json){
        lay.removeAllViews();
        if(json.optString("type").equals("bt_fancy")) {
            ButtonFancy bt = new ButtonFancy(ActivityMain.instance, json);
            // spécifications des dimensions et marges du layout de chaque bouton
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER;
            bt.setLayoutParams(p);
            lay.addView(bt);

        }else{
            ButtonSquareIcon bt = new ButtonSquareIcon(ActivityMain.instance, json);
            // spécifications des dimensions et marges du layout de chaque bouton
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER;
            bt.setLayoutParams(p);
            lay.addView(bt);
	        Log.d("gen", "gen custom");
        }
	}

    /**
     * Configure la coche d'un RadioGroup en fonction d'une variable d'un objet json
     * @param rg RadioGroup à définir.
     * @param json Objet json contenant la donnée à laquelle correspond le RadioGroup.
     * @param json_key La clé de l'objet json contenant la donnée à laquelle correspond le RadioGroup.
     */
    private void setRadio(RadioGroup rg, JSONObject json, String json_key){
        for (int i = 0; i < rg.getChildCount(); i++) {
            if(rg.getChildAt(i).getTag().toString().equals(json.optString(json_key))) {
                // listener_on is lowered so the color-group listeners ignore this check. The other
                // groups get their listeners only after this prefill, so they do not react either.
                listener_on=false;
                ((RadioButton) rg.getChildAt(i)).setChecked(true);
                listener_on=true;
                break;
            }
        }
    }
	private void popupMacro(){
        popupMacro(null, -1);
    }

	/**
	 * Opens the create or edit dialog. A null edit starts from an empty JSON and appends on OK.
	 * Otherwise the given JSON is changed and the entry at pos is replaced.
	 */
	private void popupMacro(JSONObject edit, final int pos){

		// nouveau layout faisant office de popup alerte
        View dview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_create_macro, null);

        final EditText txt_texte = dview.findViewById(R.id.editTextBtnText);
        final EditText txt_action = dview.findViewById(R.id.editTextAction);
        final Button bt_sound = dview.findViewById(R.id.bt_sound);
        final LinearLayout part_bt_custom = dview.findViewById(R.id.part_bt_custom);
        final LinearLayout part_bt_square = dview.findViewById(R.id.part_bt_square);
        RadioGroup rg_button_type = dview.findViewById(R.id.radioGroupBtType);
        RadioGroup rg_mode = dview.findViewById(R.id.radioGroupMode);
        final LinearLayout cont_button_preview = dview.findViewById(R.id.cont_button_preview);
        RadioGroup rg_font = dview.findViewById(R.id.font_type);
        final Spinner  spinner = dview.findViewById(R.id.spinnerIcon);
        final RadioGroup rgColor1 = dview.findViewById(R.id.radioGroupColor);
        final RadioGroup rgColor2 = dview.findViewById(R.id.radioGroupColor2);
        RadioGroup rgIconPosition = dview.findViewById(R.id.radioGroupIconPosition);
        // Reset on every dialog so a flag left lowered cannot block the new color listeners.
        listener_on=true;
        final boolean is_edit;
        final JSONObject jso_button;

        if (edit != null) {
	        is_edit=true;
            // edition du texte du bouton
            txt_texte.setText(edit.optString("name"));
            txt_action.setText(edit.optString("action"));
            if(!edit.optString("sound").isEmpty()) {
                bt_sound.setText(edit.optString("sound"));
            }

	        setRadio(rg_button_type, edit, "type");
	        // Only one of the two option panels is shown, chosen by the type. Other type values
	        // leave both panels as the layout sets them.
	        if(edit.optString("type").equals("bt_square")){
                part_bt_custom.setVisibility(View.GONE);
                part_bt_square.setVisibility(View.VISIBLE);
	        }else if(edit.optString("type").equals("bt_fancy")){
                part_bt_custom.setVisibility(View.VISIBLE);
                part_bt_square.setVisibility(View.GONE);
        }

	        setRadio(rg_mode, edit, "mode");

            // configuration du RadioGroup relatif à la police des icônes
            setRadio(rg_font, edit, "ic_type");

            // The stored "color" tag can belong to either color group. The second group is
            // searched only when the first has no match.
            boolean is_config=false;
            // configuration du RadioGroup relatif à la couleur du fond du bouton
            for(int i=0; i<rgColor1.getChildCount();i++) {
                if(rgColor1.getChildAt(i).getTag().toString().equals(edit.optString("color"))) {
                    listener_on=false;
                    ((RadioButton) rgColor1.getChildAt(i)).setChecked(true);
                    listener_on=true;
                    is_config=true;
                    break;
                }
            }
            if(!is_config) {
                for(int i=0; i<rgColor2.getChildCount();i++) {
                    if(rgColor2.getChildAt(i).getTag().toString().equals(edit.optString("color"))) {
                        listener_on=false;
                        ((RadioButton) rgColor2.getChildAt(i)).setChecked(true);
                        listener_on=true;
                        break;
                    }
                }
            }
	        jso_button=edit;
        }else{
            is_edit=false;
	        jso_button = new JSONObject();
            part_bt_custom.setVisibility(View.GONE);
            part_bt_square.setVisibility(View.VISIBLE);
        }
        // When editing, jso_button is the caller's JSON, so every listener below writes into it
        // directly as the user changes fields.

        rgColor1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(listener_on) {
                    listener_on = false;
                    rgColor2.clearCheck();
                    try {
                        jso_button.put("color", group.findViewById(checkedId).getTag().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener_on = true;
					genPreview(cont_button_preview, jso_button);
                }
            }
		});

        // Mirrors the first color group, clearing rgColor1 under the same guard.
        rgColor2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(listener_on) {
                    listener_on = false;
                    rgColor1.clearCheck();
                    try {
                        jso_button.put("color", group.findViewById(checkedId).getTag().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener_on = true;
					genPreview(cont_button_preview, jso_button);
                }
            }
		});

        // Each picker button writes its own color key. The mapping from button id to key is in
        // colorPicker.
        colorPicker(dview, R.id.bt_pick_txt_color, cont_button_preview, jso_button);
        colorPicker(dview, R.id.bt_pick_bg_color, cont_button_preview, jso_button);
        colorPicker(dview, R.id.bt_pick_bd_color, cont_button_preview, jso_button);
        colorPicker(dview, R.id.bt_pick_ic_color, cont_button_preview, jso_button);

        // One-element arrays let the anonymous listeners below replace the value.
        final String[] icon = new String[1];
        final String[] ic_type = new String[1];
        // A font radio must already be checked here, either by the layout default or by setRadio
        // for an edit. Its tag chooses the first icon list.
        ic_type[0] = dview.findViewById(rg_font.getCheckedRadioButtonId()).getTag().toString();
        IconAdapter adapter = adapterType(ic_type[0]);

        // Changing the font swaps the spinner's icon list for the new font and records "ic_type"
        // before refreshing the preview.
        rg_font.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                ic_type[0] = group.findViewById(checkedId).getTag().toString();
                spinner.setAdapter(adapterType(ic_type[0]));
                try {
                    jso_button.put("ic_type", ic_type[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				genPreview(cont_button_preview, jso_button);
            }
		});

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                icon[0] = spinner.getItemAtPosition(position).toString();
                try {
                    jso_button.put("icon", icon[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				genPreview(cont_button_preview, jso_button);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The adapter is set after the selection listener so the spinner's selection reaches the
        // JSON. For an edit, the stored icon is then looked up and selected.
        spinner.setAdapter(adapter);
	    if(edit!=null){
            spinner.setSelection(adapter.getPosition(edit.optString("icon")));
	    }
		// Besides writing "type", switching type shows the matching option panel and refreshes the
		// preview.
		rg_button_type.setOnCheckedChangeListener(setJsonVarRg(jso_button, "type", new Utility.Callback() {
			@Override
			public void call_callback() {
				if(jso_button.optString("type").equals("bt_square")){
					part_bt_custom.setVisibility(View.GONE);
					part_bt_square.setVisibility(View.VISIBLE);
				}else if(jso_button.optString("type").equals("bt_fancy")){
					part_bt_custom.setVisibility(View.VISIBLE);
					part_bt_square.setVisibility(View.GONE);
				}
				genPreview(cont_button_preview, jso_button);
			}
		}));

		rg_mode.setOnCheckedChangeListener(setJsonVarRg(jso_button, "mode"));

        rgIconPosition.setOnCheckedChangeListener(setJsonVarRg(jso_button, "ic_pos"));

		bt_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSoundsDirectory(bt_sound, jso_button);
			}
		});
        // The two text fields write "name" and "action" on every keystroke.
        txt_texte.addTextChangedListener(setJsonVarText(jso_button, "name"));
        txt_action.addTextChangedListener(setJsonVarText(jso_button, "action"));
	    genPreview(cont_button_preview, jso_button);
        // The dialog cannot be dismissed by touching outside it. Only OK adds or replaces the
        // entry.
        new AlertDialog.Builder(getActivity())
	    .setView(dview)
	    .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
	            if(is_edit) {
	                editMacro(jso_button, pos);
	            }else{
	                addMacro(jso_button);
	            }
	        }})
        .setNegativeButton(android.R.string.cancel, null).show();
	}
    /**
     * Returns a listener that stores the checked button's tag under key in json, then runs cb if
     * one is given.
     */
    private RadioGroup.OnCheckedChangeListener setJsonVarRg(final JSONObject json, final String key, final Utility.Callback cb){
        return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                try {
                    json.put(key, radioGroup.findViewById(checkedId).getTag().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				if(cb!=null) {
					cb.call_callback();
				}
            }
		};
    }
    /**
     * The same listener with no follow-up callback.
     */
    private RadioGroup.OnCheckedChangeListener setJsonVarRg(final JSONObject json, final String key){
		return setJsonVarRg(json,key,null);
    }
    /**
     * Returns a watcher that writes the field's text under key each time it changes.
     */
    private TextWatcher setJsonVarText(final JSONObject json, final String key){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    json.put(key, charSequence);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }
    /**
     * Opens a color picker from the given button. Each chosen color is stored under the key for
     * that button, refreshes the preview and tints the button. For example, opaque red 0xFFFF0000
     * is stored as "#FFFF0000".
     */
    private void colorPicker(final View dview, final int bt_id, final LinearLayout cont_button_preview, final JSONObject jso_button) {

        final Button bt = dview.findViewById(bt_id);
        bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                ColorPickerDialog cpd = new ColorPickerDialog(ActivityMain.instance,bt.getDrawingCacheBackgroundColor(), false);
                int diagID = cpd.show();
                // The listener is registered under the id returned by show(), tying it to the
                // dialog just opened.
                SetColorPickerListenerEvent.setListener(diagID,new ColorPickerListener() {
                    @Override
                    public void onDialogClosing() {
                    }

                    @Override
                    public void onColorChanged(int color) {
                        String type;
                        switch (bt_id) {
                            case R.id.bt_pick_txt_color:
                                type="txt_color";
                                break;
                            case R.id.bt_pick_ic_color:
                                type="color";
                                break;
                            case R.id.bt_pick_bd_color:
                                type="bd_color";
                                break;
                            default:
                                type="bg_color";
                                break;
                        }
                        try {
                            // Picker colors are stored as "#AARRGGBB" strings under the keys that
                            // createFancyMacroButton reads. Any id not listed, here
                            // bt_pick_bg_color, gives "bg_color".
                            jso_button.put(type, String.format("#%08X", color));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        genPreview(cont_button_preview, jso_button);
						bt.setBackgroundColor(color);
                    }
                });
			}
        });
    }
	/**
	 * Builds the icon spinner adapter for a font code. "iw" and "mi" pick their own arrays, and
	 * "fa" or any other code falls back to the Font Awesome list.
	 */
	public static IconAdapter adapterType(String type){
        int array_id;
        switch(type){
            case "iw":
                array_id=R.array.whhg_icons;
                break;
            case "mi":
                array_id=R.array.material_icons;
                break;
            case "fa":
            default:
                array_id=R.array.font_awesome;
                break;
        }
        return new IconAdapter(ActivityMain.instance,
                R.layout.spinner_icon,
                Arrays.asList(ActivityMain.instance.getResources().getStringArray(array_id)),
                type,
                38);
    }
	/**
	 * Opens the separator dialog for a new title.
	 */
	private void popupSeparator(){
        popupSeparator(null, -1);
    }

	/**
	 * Only the title text is taken from edit. The saved separator always has type "sep" and color
	 * "black".
	 */
	private void popupSeparator(JSONObject edit, int pos) {

		// nouveau layout faisant office de popup alerte
        View dview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_separator, null);

		final EditText txt_texte = dview.findViewById(R.id.editTextBtnText);

		if(edit !=null){
			// edition du texte du bouton
			txt_texte.setText(edit.optString("name"));
		}

		new AlertDialog.Builder( getActivity() )
            .setView(dview)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String texte = txt_texte.getText().toString();
                    String color = "black";

                    JSONObject jso_button = new JSONObject();
                    try {
                        jso_button.put( "name", texte);
                        jso_button.put( "type", "sep");
                        jso_button.put( "color", color);
                    } catch ( Exception e ) {
                    }
                    // edit only decides between replacing the entry at pos and appending. The
                    // new JSON is built from the text field alone.
                    if(edit != null) {
                        editSeparator(jso_button, pos);
					}else{
                        addSeparator(jso_button);
					}

                }})
            .setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Lists the ".json" files in app_dir without their extension, and loads the one the user
	 * picks. When listFiles returns null (the folder is missing or cannot be read) a toast is
	 * shown. An empty folder shows nothing.
	 */
	private void showDirectory()
	{
		File f = new File( RemoteMacroKeys.app_dir );

		if ( f.listFiles() != null ) {
			File[] file = f.listFiles();
			final ArrayList<String> files = new ArrayList<>();

			for ( File aFile : file ) {
				if ( aFile.getName().endsWith( ".json" ) ) files.add( aFile.getName().replace( ".json", "" ) );

			}
			if ( !files.isEmpty() ) {
				getActivity().runOnUiThread( new Runnable() {

					public void run()
					{
						final View dview = LayoutInflater.from( getActivity() ).inflate( R.layout.dialog_file_select, null );

						ListView filesList = dview.findViewById( R.id.files_container );

						if ( filesList != null ) {
							final AlertDialog alert = new AlertDialog.Builder( getActivity() ).setView( dview ).setCancelable( false ).setNegativeButton( android.R.string.cancel, null ).show();
                            ArrayAdapter<String> files_adapt = new ArrayAdapter<>( getActivity(), android.R.layout.simple_list_item_1, files );

							// appel de l'adapter
							filesList.setAdapter( files_adapt );
							// ajout des onItemclick
							filesList.setClickable( true );

							filesList.setOnItemClickListener( new ListView.OnItemClickListener() {
								public void onItemClick( AdapterView<?> adView, View view, int position, long rowid )
								{
									// The bare name is passed, the same form the save dialog
									// takes.
									loadButtons( files.get( position ) );
									alert.dismiss();
								}
							} );
						}
					}
				} );
			}
		}
		else Utility.toast( getActivity(), getString( R.string.err_file ) );
	}

	/**
	 * Lists audio files by extension in audio_dir and writes the chosen file name to the button's
	 * "sound" key. Picking an entry equal to the add_sound label removes the key instead. An empty
	 * folder shows an alert, and an unreadable one shows a toast.
	 */
	private void showSoundsDirectory(final Button bt_sound, final JSONObject json)
	{
		File f = new File( RemoteMacroKeys.audio_dir );

		if ( f.listFiles() != null ) {
			File[] file = f.listFiles();
			final ArrayList<String> files = new ArrayList<>();

			for ( File aFile : file ) {
				String name = aFile.getName();
				if ( name.endsWith( ".ogg" ) ||  name.endsWith( ".mp3" ) ||  name.endsWith( ".wav" ) ||  name.endsWith( ".flac" ) ||  name.endsWith( ".aac" ) ||  name.endsWith( ".m4a" )) files.add( name );
			}
			if ( !files.isEmpty() ) {
				getActivity().runOnUiThread(new Runnable()
				{
					public void run() {
						final View dview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_file_select, null);

						ListView filesList = dview.findViewById(R.id.files_container);

						if (filesList != null) {
							final AlertDialog alert = new AlertDialog.Builder(getActivity()).setView(dview).setCancelable(false).setNegativeButton(android.R.string.cancel, null).show();
							ArrayAdapter<String> files_adapt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, files);

							// appel de l'adapter
							filesList.setAdapter(files_adapt);
							// ajout des onItemclick
							filesList.setClickable(true);

							filesList.setOnItemClickListener(new ListView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> adView, View view, int position, long rowid) {
									final String sound = files.get(position);
									bt_sound.setText(sound);
									if(!sound.equals(getString(R.string.add_sound))) {
										try {
											json.put("sound", sound);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										json.remove("sound");
									}
									alert.dismiss();
								}
							});
						}
					}
				});
			}else{
				Utility.alert(getActivity(), getString(R.string.empty_dir), getString(R.string.text_audio_empty,RemoteMacroKeys.audio_dir));
			}
		} else Utility.toast(getActivity(), getString(R.string.err_file));
	}
}
