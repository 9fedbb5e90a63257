/*
 * Runs the main in-game panel. It has a top bar showing level, class and an experience bar, a side
 * menu list that slides in and out, and a fragment area whose screens are swapped through
 * GOQFragmentManager. onCreate restores the stored background and wires three menu toggles: the
 * icon, the physical menu key and a right swipe over the content. It also builds a notification
 * shown while the activity is paused, then queues three server requests. Player details choose the
 * limited or full menu and either start avatar creation or fill the avatar's features. Class
 * details set the level, the experience and the armor and weapon indices. Equipment uses those
 * indices to pick item ids and renders the avatar, whose callback replaces the panel with
 * MainWindowFragment.
 */
package com.evnetro.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelActivity extends FragmentActivity {

    /**
     * Drawable ids indexed by the stored background id; nextBackground cycles the id 0, 1, 2, 0.
     */
    int[] backgrounds = new int[]{R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
    /**
     * class_id comes from storage in getPlayerStats; armor_index and weapon_index are set by the
     * class-details response and read when matching equipment entries, so that response must be
     * handled before the equipment one.
     */
    int class_id, armor_index, weapon_index;

    NotificationManager n_manager;
    /**
     * Built once in onCreate, posted under id 0 in onPause and removed in onResume and onDestroy.
     */
    Notification notification;

    ListView side_panel_list;
    LinearLayout top_bar, top_bar_2;
    TextView level, selected_class_txt;
    ProgressBar exp_progressBar;
    RelativeLayout fragment_layout;
    CustomTransition customTransition;

    //Swipe Gesture
    GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_panel);

	FontImport.setFont(this, findViewById(android.R.id.content));

	loadBackground();

	customTransition = new CustomTransition();

	top_bar = (LinearLayout) findViewById(R.id.top_bar);
	top_bar_2 = (LinearLayout) findViewById(R.id.top_bar_2);
	
	// Tapping the second top bar opens the record book directly.
	top_bar_2.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new RecordBookFragment());
	    }
	});
	
	level = (TextView) findViewById(R.id.level);

	selected_class_txt = (TextView) findViewById(R.id.selected_class);
	exp_progressBar = (ProgressBar) findViewById(R.id.exp_progressBar);
	fragment_layout = (RelativeLayout) findViewById(R.id.fragment_layout);

	// A right swipe over the content opens the side menu
	gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
	// Forwards every touch on the fragment area to the detector; because onDown returns true the
	// detector reports the down event as handled, which keeps the gesture stream coming so onFling
	// can fire.
	gestureListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	    }
	};
	fragment_layout.setOnTouchListener(gestureListener);
	side_panel_list = (ListView) findViewById(R.id.side_panel_list);

	//Menu Button
	ImageView menu_icon = (ImageView) findViewById(R.id.menu_icon);
	menu_icon.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		AnalyticsHelper.trackEvent(PanelActivity.this.getClass().getSimpleName(), PanelActivity.this.getClass().getSimpleName(), "CLICK", "Toggle menu using MenuButton (3 dots)");
		// Current visibility picks the direction, so each click flips the menu; onKeyUp uses the
		// same toggle for the hardware menu key.
		if (side_panel_list.getVisibility() == View.VISIBLE)
		    customTransition.animateView(side_panel_list, CustomTransition.SLIDE_OUT_LEFT, false);
		else
		    customTransition.animateView(side_panel_list, CustomTransition.SLIDE_IN_RIGHT, true);
	    }

	});

	//Setup notifications
	Intent intent = new Intent(this, PanelActivity.class);
	// Request code 0 and no flags; tapping the notification starts PanelActivity.
	PendingIntent p_intent = PendingIntent.getActivity(this, 0, intent, 0);

	n_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	builder.setContentTitle(getString(R.string.app_name));
	builder.setContentText("App is running!");
	builder.setContentIntent(p_intent);
	builder.setSmallIcon(R.drawable.ic_launcher);
	notification = builder.build();

	getPlayerStats();
    }

    @Override
    protected void onPause() {
	// Posts the notification only when the activity is leaving the foreground but not closing; a
	// finishing activity goes on to onDestroy, which clears notifications.
	if (!this.isFinishing())
	    n_manager.notify(0, notification);
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Uses id 0 to match the notify call in onPause.
	n_manager.cancel(0);
    }

    @Override
    protected void onDestroy() {
	// cancelAll clears every notification posted through this manager, not only id 0.
	n_manager.cancelAll();
	TTSManager.shutdown(); //Clean-up TextToSpeech engine
	BugsenseHelper.closeSession(getApplicationContext());
	//If service is running, stop it on exit

	if (GOQService.isRunning)
	    stopService(new Intent(this, GOQService.class));

	super.onDestroy();
    }

    public void goHome() {
	// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once, leaving
	// whatever fragment sits beneath the stack.
	getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Choosing Yes finishes the activity, so the cleanup in onDestroy runs; No just closes the
     * dialog.
     */
    private void showExitDialog() {
	final GOQDialog dialog = new GOQDialog(this);

	dialog.setTitle(getString(R.string.exit));
	dialog.setMessage(getString(R.string.exit_confirm));

	dialog.setLeftButton(getString(R.string.no), new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		AnalyticsHelper.trackEvent(PanelActivity.this.getClass().getSimpleName(), PanelActivity.this.getClass().getSimpleName(), "CLICK", "Exit: No");
		dialog.dismiss();
	    }
	});

	dialog.setRightButton(getString(R.string.yes), new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		AnalyticsHelper.trackEvent(PanelActivity.this.getClass().getSimpleName(), PanelActivity.this.getClass().getSimpleName(), "CLICK", "Exit: Yes");
		dialog.dismiss();
		finish();
	    }
	});

	dialog.show();
    }

    /**
     * Six-entry menu used on first login; the switch positions below depend on the order of these
     * add calls.
     */
    public void setSideMenuLimited() {
	ArrayList<String> side_panel_array = new ArrayList<String>();

	side_panel_array.add(getResources().getString(R.string.home));
	side_panel_array.add(getResources().getString(R.string.milestones));
	side_panel_array.add(getResources().getString(R.string.settings));
	side_panel_array.add(getResources().getString(R.string.about));
	side_panel_array.add(getResources().getString(R.string.log_out));
	side_panel_array.add(getResources().getString(R.string.exit));

	ArrayAdapter adapter = new ArrayAdapter(this, R.layout.custom_list_item_centered, side_panel_array);
	side_panel_list.setAdapter(adapter);

	OnItemClickListener listener = new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos is the row index in the list built above, so adding or reordering entries means
		// renumbering these cases.
		switch (pos) {
		    case 0:
			goHome();
			break;
		    case 1:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new MilestonesFragment());
			break;
		    case 2:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new SettingsFragment());
			break;
		    case 3:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new AboutFragment());
			break;
		    case 4:
			LogOut();
			break;
		    case 5:
			AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Exit using menu");
			showExitDialog();
			break;
		}
		// The menu slides away after any choice, including log out and exit.
		customTransition.animateView(side_panel_list, CustomTransition.SLIDE_OUT_LEFT, false);
	    }
	};

	side_panel_list.setOnItemClickListener(listener);
    }

    /**
     * Eleven-entry menu (positions 0 to 10) used once the player already has an avatar.
     */
    public void setSideMenuFull() {
	ArrayList<String> side_panel_array = new ArrayList<String>();

	side_panel_array.add(getResources().getString(R.string.home));
	side_panel_array.add(getResources().getString(R.string.activities_feed));
	side_panel_array.add(getResources().getString(R.string.record_book));
	side_panel_array.add(getResources().getString(R.string.change_outfit));
	side_panel_array.add(getResources().getString(R.string.milestones));
	side_panel_array.add(getResources().getString(R.string.friends));
	side_panel_array.add(getResources().getString(R.string.messages));
	side_panel_array.add(getResources().getString(R.string.settings)); //settings
	side_panel_array.add(getResources().getString(R.string.about));
	side_panel_array.add(getResources().getString(R.string.log_out));
	side_panel_array.add(getResources().getString(R.string.exit));

	ArrayAdapter adapter = new ArrayAdapter(this, R.layout.custom_list_item_centered, side_panel_array);
	side_panel_list.setAdapter(adapter);

	OnItemClickListener listener = new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Cases follow the add order above; for example, position 3 is change outfit and opens
		// OutfitFragment2.
		switch (pos) {
		    case 0:
			goHome();
			break;
		    case 1:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new ActivitiesFeedFragment());
			break;
		    case 2:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new RecordBookFragment());
			break;
		    case 3:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new OutfitFragment2());
			break;
		    case 4:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new MilestonesFragment());
			break;
		    case 5:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new FriendsFragment());
			break;
		    case 6:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new MessagesFragment());
			break;
		    case 7:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new SettingsFragment());
			break;
		    case 8:
			GOQFragmentManager.switchFragmentPanel(PanelActivity.this, new AboutFragment());
			break;
		    case 9:
			LogOut();
			break;
		    case 10:
			AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Exit using menu");
			showExitDialog();
			break;
		}
		customTransition.animateView(side_panel_list, CustomTransition.SLIDE_OUT_LEFT, false);
	    }
	};

	side_panel_list.setOnItemClickListener(listener);
    }

    public View getTopBar() {
	return top_bar;
    }

    public void nextBackground() {
	// Wraps at the end of the array, e.g. a stored id of 2 with three backgrounds fails 2 < 2 and
	// becomes 0.
	int current_bg = StorageHelper.getBackgroundId(this);
	if (current_bg < backgrounds.length - 1)
	    current_bg++;
	else
	    current_bg = 0;
	StorageHelper.setBackgroundId(this, current_bg);
	getWindow().getDecorView().setBackgroundResource(backgrounds[current_bg]);
    }

    private void loadBackground() {
	int current_bg = StorageHelper.getBackgroundId(this);
	// The stored id is used directly as an index, so it must stay between 0 and backgrounds.length
	// - 1.
	getWindow().getDecorView().setBackgroundResource(backgrounds[current_bg]);
    }

    public void LogOut() {
	// Disables auto-login and resets the login type before leaving, so the next start shows the
	// login screen passed in the "frag" extra.
	StorageHelper.setAutoLogIn(this, LoginHelper.NO_AUTOLOGIN);
	GOQStaticData.setLoginType(0);
	FacebookHelper.logout();
	Intent intent = new Intent(this, MainActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	intent.putExtra("frag", new LoginRegisterFragment());
	startActivity(intent);
	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //Fade animation
	// Finishing after startActivity drops this panel from the task, so back from the login screen
	// does not return here.
	finish();
    }

    public void UpdateTopPanel(int player_level, int player_class, int player_exp, boolean is_adding_exp) {
	level.setText("Level " + String.valueOf(player_level));
	// Stays null when player_class matches none of the three known classes.
	String player_class_str = null;
	if (player_class == GOQConstants.PlayerClass.WARRIOR) {
	    player_class_str = getString(R.string.warrior);
	}
	if (player_class == GOQConstants.PlayerClass.MAGE) {
	    player_class_str = getString(R.string.mage);
	}
	if (player_class == GOQConstants.PlayerClass.DRUID) {
	    player_class_str = getString(R.string.druid);
	}
	selected_class_txt.setText(player_class_str);
	int min_lvl_exp = 0;

	// Lower bound of the current level is the previous level's maximum; for level 1 it stays 0.
	if (player_level - 1 > 0)
	    min_lvl_exp = getLevelMaxExp(player_level - 1);

	isAddingExp = is_adding_exp;
	// Percent of the way through the current level, using integer division: level 2 with 200 exp
	// gives min 150, max 225, (200-150)*100/75 = 66; level 1 with 120 exp gives 12000/150 = 80.
	AnimateExpTo = (player_exp - min_lvl_exp) * 100 / (getLevelMaxExp(player_level) - min_lvl_exp);

	// Starts the step animation on the handler's thread; each step reposts itself until the target
	// is reached.
	animateHandler.post(AnimateExpBarTask);
    }

    /**
     * Target bar percent set by UpdateTopPanel and read by each animation step.
     */
    int AnimateExpTo = 0;
    /**
     * When true the bar only climbs, wrapping through 0 at 100, which shows a level-up as a full
     * bar before the new progress.
     */
    boolean isAddingExp = false;
    Handler animateHandler = new Handler();
    private Runnable AnimateExpBarTask = new Runnable() {
	public void run() {
	    int current_progress = exp_progressBar.getProgress();

	    // Example in adding mode: progress 90 with target 20 steps 91…99, reaches 100 and resets
	    // to 0, then climbs 1…20 and stops. Without adding mode the bar moves one step toward the
	    // target in whichever direction is needed.
	    if (isAddingExp)
		current_progress += 1;
	    else {
		if (current_progress < AnimateExpTo)
		    current_progress += 1;
		else if (current_progress > AnimateExpTo)
		    current_progress -= 1;
	    }
	    exp_progressBar.setProgress(current_progress);

	    if (exp_progressBar.getProgress() >= 100) {
		exp_progressBar.setProgress(0);
	    }
	    // Compares the local value, not the bar, against the target.
	    if (current_progress != AnimateExpTo)
		animateHandler.postDelayed(this, 10);
	}
    };

    /*
     * Compute max exp of specific level
     * by incrementing 50% each level
     */
    private static int getLevelMaxExp(int level) {
	int counterPulap = 100;
	for (int i = 0; i < level; i++) {
	    // Truncation happens at every step: level 0 gives 100, level 1 gives 150, level 2 gives
	    // 225, level 3 gives 337.
	    counterPulap = (int) (counterPulap * 1.5);
	}
	return counterPulap;
    }

    public void getPlayerStats() {
	// Read before queuing because the class-details and equipment requests are sent with this id.
	class_id = StorageHelper.getSelectedClass(this);

	final GOQAvatar avatar = new GOQAvatar(this);
	// Fires only after RenderAvatar in the equipment handler. The bitmap is stored only when
	// non-null, but MainWindowFragment is shown either way.
	avatar.setOnRenderCompleteListener(new GOQAvatar.RenderCompleteListener() {
	    @Override
	    public void onRenderComplete(Bitmap result) {
		if (result != null)
		    GOQStaticData.setAvatarBitmap(result);
		GOQFragmentManager.replaceFragmentPanel(PanelActivity.this, new MainWindowFragment());
	    }
	});

	final GOQClient client = new GOQClient(this);
	// Queued in this order; the listener below dispatches each reply by its method name.
	client.addToQueue(new GOQMethod().GetPlayerDetails());
	client.addToQueue(new GOQMethod().GetPlayerClassDetails(String.valueOf(class_id)));
	client.addToQueue(new GOQMethod().GetEquipment(String.valueOf(class_id)));

	client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
	    @Override
	    public void onRequestComplete(String method, String result) {
		//Get player details
		if (method.equals("auth/GetPlayerDetails")) {
		    try {
			JSONObject json = new JSONObject(result);

			String firstLogin = json.getString("FIRSTLOGIN");
			String nickname = json.getString("NICKNAME");

			GOQStaticData.setMilestones(json.getInt("MILESTONES"));
			GOQStaticData.setCoins(json.getInt("COINS"));
			GOQStaticData.setPlayerNickname(nickname);
			BugsenseHelper.startSession(getApplicationContext(), nickname);

			// On a first login the player gets the limited menu and the avatar creation screen,
			// and continueQueue is not called from this branch.
			if (firstLogin.equals("1")) {
			    setSideMenuLimited();
			    GOQFragmentManager.replaceFragmentPanel(PanelActivity.this, new CreateAvatarGenderFragment());
			} else {
			    setSideMenuFull();
			    avatar.setSkin(json.getInt("SKIN"));
			    avatar.setGender(json.getInt("GENDER"));
			    avatar.setRace(json.getInt("RACE"));
			    avatar.setBody(json.getInt("BODY"));
			    avatar.setEars(json.getInt("EARS"));
			    avatar.setFace(json.getInt("FACE"));
			    avatar.setHair(json.getInt("HAIR"));
			    avatar.setHairColor(json.getInt("HAIRCOLOR"));
			    avatar.setFacialHair(json.getInt("FACIALHAIR"));

			    // Continues only after every avatar feature is set from this response.
			    client.continueQueue();
			}
		    } catch (JSONException e) {
			// A parse failure is logged and continueQueue is skipped, so the later steps are not
			// resumed from this handler.
			CustomLog.ex(e);
		    }
		}
		//Get player stats
		else if (method.equals("auth/GetPlayerClassDetails")) {
		    try {
			JSONObject json = new JSONObject(result);
			int lvl = json.getInt("LEVEL");
			int exp = json.getInt("EXP");

			// Kept for the equipment step, which matches these against each entry's _index.
			armor_index = json.getInt("ARMOR_SET");
			weapon_index = json.getInt("WEAPON_SET");
			
			// The second top bar becomes visible only once class stats have arrived.
			top_bar_2.setVisibility(View.VISIBLE);
			// Passes false so the bar moves straight toward the computed percent instead of
			// wrapping.
			UpdateTopPanel(lvl, class_id, exp, false);
			GOQStaticData.setPlayerStats(json);

			client.continueQueue();
		    } catch (JSONException e) {
			CustomLog.ex(e);
		    }
		}
		//Get player equipment data
		else if (method.equals("auth/GetEquipment")) {
		    try {
			JSONArray array = new JSONArray(result);

			// Reset to 0 so a slot with no matching entry ends up as 0.
			avatar.setArmor(0);
			avatar.setWeapon(0);

			for (int i = 0; i < array.length(); i++) {
			    JSONObject json = array.getJSONObject(i);

			    int _index = json.getInt("_index");

			    // Because of the else-if, an entry whose _index equals both indices sets only the
			    // armor.
			    if (_index == armor_index) {
				avatar.setArmor(json.getInt("ITEM_ID"));
			    } else if (_index == weapon_index) {
				avatar.setWeapon(json.getInt("ITEM_ID"));
			    }
			}
			
			GOQStaticData.setAvatar(avatar);
			avatar.RenderAvatar();

		    } catch (JSONException e) {
			CustomLog.ex(e);
		    }
		}
	    }
	});

	client.sendQueue();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	// Starts true so the menu key is consumed; other keys take the superclass result.
	boolean ret = true;
	if (keyCode == KeyEvent.KEYCODE_MENU) {
	    AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Toggle menu using MenuButton (physical)");
	    if (side_panel_list.getVisibility() == View.VISIBLE)
		customTransition.animateView(side_panel_list, CustomTransition.SLIDE_OUT_LEFT, false);
	    else
		customTransition.animateView(side_panel_list, CustomTransition.SLIDE_IN_RIGHT, true);
	} else {
	    ret = super.onKeyUp(keyCode, event);
	}
	return ret;
    }

    @Override
    public void onBackPressed() {
	// Back first closes an open menu, then pops a fragment, then leaves avatar fullscreen. If none
	// of these applies, it asks to confirm exit.
	if (side_panel_list.getVisibility() == View.VISIBLE)
	    customTransition.animateView(side_panel_list, CustomTransition.SLIDE_OUT_LEFT, false);
	else
	if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
	    GOQFragmentManager.goBack(this);
	} else {
	    // Looks up the main window by a tag equal to its class name.
	    MainWindowFragment mainWindowFragment = (MainWindowFragment) getSupportFragmentManager().findFragmentByTag(MainWindowFragment.class.getName());
	    if (mainWindowFragment == null) {
		AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Exit using BackButton");
		showExitDialog();
	    } else if (mainWindowFragment.isAvatarFullscreen()) {
		mainWindowFragment.toggleFullscreen();
	    }
	    else {
		AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Exit using BackButton");
		showExitDialog();
	    }
	}
    }

    public class SwipeGestureDetector extends SimpleOnGestureListener {

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	    float velocityY) {
	    try {
		// A fling that drifts more than 250 px vertically is not treated as a horizontal swipe.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
		    return false;

		// right to left swipe
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
		    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    Toast.makeText(PanelActivity.this, "Left Swipe",
			Toast.LENGTH_SHORT).show();
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
		    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    Toast.makeText(PanelActivity.this, "Right Swipe",
			Toast.LENGTH_SHORT).show();

		    // A right swipe opens the menu only when it is hidden and never closes it.
		    if (side_panel_list.getVisibility() != View.VISIBLE)
			customTransition.animateView(side_panel_list, CustomTransition.SLIDE_IN_RIGHT, true);

		}
	    } catch (Exception e) {
		// nothing
	    }
	    // Always returns false, including after an exception is swallowed above, so the fling is
	    // never reported as consumed.
	    return false;
	}

	// It is necessary to override this method for
	// onFling to be fired
	@Override
	public boolean onDown(MotionEvent e) {
	    return true;
	}

	/**
	 * Distances are in MotionEvent pixels and the velocity threshold is in pixels per second, as
	 * reported by GestureDetector.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    }
}
