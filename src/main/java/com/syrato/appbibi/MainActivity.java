/*
 * Main screen of a coin-rewards app. A bottom navigation bar switches between four tabs, and each
 * tab remembers its open sub-screen as a numeric state. showLayout makes exactly one
 * ConstraintLayout visible, updateBackButton shows the back button only when the tab is off its
 * root, and goBack walks toward the root. onCreate builds the helpers, then checkLogin picks
 * Facebook, Google or the login screen. A login reply fills userUid, userId and the coin, invite
 * and profile views, and most click handlers later pass userUid and userId to helpers. Broadcast
 * receivers are registered in onResume and removed in onPause.
 */
package com.syrato.appbibi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrato.app.AppController;
import com.syrato.installreferrer.Application;
import com.syrato.library.CircularNetworkImageView;
import com.syrato.service.MessagingService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacebookResponse;
import unnamed.AuthManager;
import unnamed.Urls;
import unnamed.GoogleSignInHelper;
import unnamed.ShareHelper;
import unnamed.InviteViaEmail;
import unnamed.OfferWallManager;
import unnamed.RewardController;
import unnamed.CardGame;
import unnamed.NotificationHelper;
import unnamed.UiHelper;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Application context, set in onCreate before initialize, because the helpers, toasts and
     * SharedPreferences reads all use it.
     */
    private Context context;
    private GoogleSignInHelper googleSignIn;
	private ProgressDialog progressDialog;
	private BroadcastReceiver pushReceiver;
	private RewardController serverApi;

	/**
	 * Captured once in initialize; fetchFacebookProfile works from this copy, so a null here gives
	 * the "Fail loading" toast even if checkLogin saw a token.
	 */
	private AccessToken accessToken = null;
    private BottomNavigationView navigationView;
    /**
     * The one screen currently shown. showLayout hides it before choosing the next, so it must be
     * non-null before the first showLayout call; onCreate sets it to layout_home.
     */
    private ConstraintLayout currentLayout;
	private OfferWallManager adNetworkHelper;
	private CardGame gameHelper;

	// Tabs are numbered 1 to 4; the screens of each tab are numbered from 10, 20, 30 and 40
	private int currentTab = 1, homeState = 10,
			offersState = 20, rewardsState = 30,
			moreState = 40;
	public static boolean sessionActive = false;

	/**
	 * Filled from the login reply and from nothing else in this class; onClickRedeem sends it with
	 * each payout request.
	 */
	public String paypalEmail = "";
	/**
	 * userId is the Facebook or Google account id, and userUid is the id the server returns on
	 * login. coinCount holds a number as text and is later parsed with Integer.parseInt.
	 */
	private String userName = "", userEmail = "", userId = "", userUid = "",
			coinCount = "0", invitedBy = "", friendCount = "0", pictureUrl = "",
			messageCount = "0", offerCount = "0", defaultAccType = "2p";

    private CircularNetworkImageView userImage;
	private ShareHelper shareHelper;
	private InviteViaEmail inviteViaEmail;
	private UiHelper uiHelper;

	/**
	 * Stores the tab and shows that tab's remembered state rather than its root, so returning to a
	 * tab reopens the sub-screen left there. Returning true lets the bar mark the item as
	 * selected.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.navigation_home:
					currentTab = 1;
					showLayout(homeState);
					break;

				case R.id.navigation_offers:
					currentTab = 2;
					showLayout(offersState);
					break;

				case R.id.navigation_rewards:
					currentTab = 3;
					showLayout(rewardsState);
					break;

				case R.id.navigation_mores:
					currentTab = 4;
					showLayout(moreState);
					break;
			}

			updateBackButton();
			return true;
		}
	};

    /**
     * On an ACTION_UPDATE_DATA broadcast it calls getInstallReferrer only for its logging; the
     * returned string is dropped.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			getInstallReferrer();
        }
    };

    /**
     * Maps a state code to a screen: 10–13 and 131–132 are home, 20–24 offers, 30–31 rewards,
     * 40–45 more. For 13, 20, 30 and 40 a parent container is also made visible and currentLayout
     * becomes the inner list. Codes 21, 22 and 24, and any unlisted code, leave currentLayout
     * unchanged, so the layout just hidden is shown again.
     */
    private void showLayout(int layout) {
        currentLayout.setVisibility(View.GONE);

        switch (layout) {
			case 10:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_home);
                break;

			case 11:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_game);
                break;

			case 12:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_special_offers);
                break;

			case 13:
                findViewById(R.id.layout_invite).setVisibility(View.VISIBLE);
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_invite_list);
                break;

			case 20:
                findViewById(R.id.layout_offers).setVisibility(View.VISIBLE);
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_offers_list);
                break;

			case 21:
			case 22:
			case 24:
                break;

			case 23:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_web_offer);
                break;

			case 30:
                findViewById(R.id.layout_rewards).setVisibility(View.VISIBLE);
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_prize_choose);
                break;

			case 31:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_redeem);
                break;

			case 40:
                findViewById(R.id.layout_more_menus).setVisibility(View.VISIBLE);
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_more_menus_list);
                break;

			case 41:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_profile);
                break;

			case 42:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_help);
                break;

			case 43:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_messages);
                break;

			case 44:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_credit_history);
                break;

			case 45:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_about);
                break;

			case 131:
                currentLayout = (ConstraintLayout) findViewById(R.id.my_invite_layout);
                break;

			case 132:
                currentLayout = (ConstraintLayout) findViewById(R.id.layout_invite_via_mail);
                break;
        }

        // Re-shows whichever layout was chosen, and the back button is then recomputed for the new
        // state.
        currentLayout.setVisibility(View.VISIBLE);
        updateBackButton();
    }

	/**
	 * The back button shows only when the active tab's state is above its root code. For example,
	 * homeState 131 on tab 1 shows it, while offersState 20 on tab 2 hides it.
	 */
	public void updateBackButton() {
		if ((homeState > 10 && currentTab == 1)
				|| (offersState > 20 && currentTab == 2)
				|| (rewardsState > 30 && currentTab == 3)
				|| (moreState > 40 && currentTab == 4))
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		else findViewById(R.id.btn_back).setVisibility(View.GONE);
	}

	public void onClickBack(View v) {
		goBack();
	}

	/**
	 * The home tab has two levels. Any state above 13 (131 or 132) returns to the invite menu 13,
	 * and 11, 12 or 13 return to 10. Other tabs jump straight to their root. For example, 132 goes
	 * to 13, and a second back goes to 10.
	 */
	private void goBack() {
		switch (currentTab) {
			case 1:
				if (homeState > 13) {
					homeState = 13;
				} else {
					homeState = 10;
				}

				showLayout(homeState);
				break;

			case 2:
				// Leaving the web offer page stops its content
				if (offersState == 23) {
					((WebView) findViewById(R.id.wv_offers)).loadUrl("about:blank");
				}

				// Any offers sub-screen returns straight to the list 20.
				if (offersState > 20) {
					offersState = 20;
				}

				showLayout(offersState);
				break;

			case 3:
				if (rewardsState > 30) {
					rewardsState = 30;
				}

				showLayout(rewardsState);
				break;

			case 4:
				if (moreState > 40) {
					moreState = 40;
				}

				showLayout(moreState);
				break;
		}
	}

	/**
	 * context must be set before initialize, and currentLayout before any showLayout, so these
	 * lines keep this order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		navigationView = (BottomNavigationView) findViewById(R.id.layout_navigator);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
        // Done before any tab is selected so that every item keeps its label from the first draw.
        ShiftModeDisabler.disableShiftMode(navigationView);
		currentLayout = (ConstraintLayout) findViewById(R.id.layout_home);
		context = getApplicationContext();
		initialize();
	}

	/**
	 * A current Facebook token wins over a Google account. With neither, the activity is replaced
	 * by LoginActivity.
	 */
	public void checkLogin() {
		if (AccessToken.getCurrentAccessToken() != null) {
			fetchFacebookProfile();
			AppEventsLogger.activateApp(getApplication());
		} else if (googleSignIn.account != null) {
			loginWithGoogle();
		} else {
			goToLogin();
		}
	}

	/**
	 * googleSignIn, uiHelper, serverApi and progressDialog are built before checkLogin because
	 * each login path uses them. An exception anywhere in this block is only logged, and the
	 * remaining steps are skipped.
	 */
	public void initialize() {
		try {
			accessToken = AccessToken.getCurrentAccessToken();
			googleSignIn = new GoogleSignInHelper(context, this);
			createPushReceiver();
			userImage = (CircularNetworkImageView) findViewById(R.id.iv_user);
			userImage.setBackgroundResource(R.mipmap.bg_border);
			serverApi = new RewardController(this, this);
			shareHelper = new ShareHelper(this);
			inviteViaEmail = new InviteViaEmail(this, this);
			uiHelper = new UiHelper(this);
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			checkLogin();

			// Receives userUid as it stands when this line runs; later changes to the field are
			// not passed on here.
			adNetworkHelper = new OfferWallManager(context, this, userUid);

			// Update the coin balance when the messaging service reports new coins
			MessagingService.rewardListener = new MessagingService.RewardListener() {
				@Override
				public void onCoinsUpdated() {
					// The balance and pending offer id are read from the "APPBEAT_COIN"
					// preferences. The view update is posted to the main looper so that the
					// TextView is touched only on the UI thread, whichever thread calls this
					// listener.
					SharedPreferences prefs = context.getSharedPreferences("APPBEAT_COIN", Context.MODE_PRIVATE);
					final String tcoin = prefs.getString("tcoin", null);
					final String offerId = prefs.getString("offer_id", null);

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.tv_num)).setText(tcoin);

							if (offerId != null && !offerId.equals("")) {
								// Remove offer id
								serverApi.removeOffer(offerId);
							}
						}
					});
				}
			};
		} catch (Exception e) {
			Log.d("on_start:", e.getMessage());
		}
	}

	/* *** HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME HOME *** */

	public void onClickRefreshCoin(View v) {
		// Spins the refresh icon around its own centre, repeating until it is cancelled.
		final RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		findViewById(R.id.iv_refresh_coin).startAnimation(animation);

		// After a fixed 3 seconds it asks the server for the balance and stops the spin; the stop
		// does not wait for the reply.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				serverApi.loadCoinBalance(userUid, userId);
				animation.cancel();
			}
		}, 3000);
	}

    /**
     * A game costs 100 coins, and the balance is read from the tv_num text. For example, "250"
     * opens the dialog, and Yes moves to state 11, starts a game and shows 150. Text that is not a
     * number throws inside Integer.parseInt; the exception is caught and logged.
     */
    public void onClickGame(View v) {
    	try {
			gameHelper = new CardGame(context, this, userId);
			coinCount = ((TextView) findViewById(R.id.tv_num)).getText().toString();

			if (Integer.parseInt(coinCount) >= 100) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle("You need 100 coins to start game?");
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								homeState = 11;
								showLayout(homeState);
								gameHelper.startNewGame();
								deductCoins(coinCount);
							}
						});

				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						});
				alertDialog.create().show();
			} else {
				showCoinDialog("You do not enough coin number!");
			}
		} catch (Exception e) {
    		Log.d("onClickGame:", e.getMessage());
		}
    }

	/**
	 * Uses the gameHelper created in onClickGame, so it assumes that screen was opened through
	 * onClickGame first.
	 */
	public void onClickNewGame(View v) {
		try {
			coinCount = ((TextView) findViewById(R.id.tv_num)).getText().toString();

			if (Integer.parseInt(coinCount) >= 100) {
				gameHelper.startNewGame();
				deductCoins(coinCount);
			} else {
				showCoinDialog("You need 100 coins to continue!");
			}
		} catch (Exception e) {
			Log.d("onClickNewGame:", e.getMessage());
		}
	}

	/**
	 * Takes 100 from the given count and writes the result to both the game counter and the main
	 * counter. For example, "250" becomes "150". Only the displayed text changes here.
	 */
	private void deductCoins(String number) {
		number = String.valueOf(Integer.parseInt(number) - 100);
		((TextView) findViewById(R.id.tv_game_num)).setText(number);
		((TextView) findViewById(R.id.tv_num)).setText(number);
	}

    /**
     * The special offers screen is shown first, and serverApi then loads its content.
     */
    public void onClickSpecials(View v) {
		homeState = 12;
		showLayout(homeState);
		serverApi.loadSpecialOffers(userUid, userId);
	}

    public void onClickInvite(View v) {
		homeState = 13;
		showLayout(homeState);
	}

	/**
	 * 131 and 132 are children of the invite menu, so goBack returns from them to 13.
	 */
	public void onClickShowMyInvite(View v) {
		homeState = 131;
		showLayout(homeState);
	}

    public void onClickSubmitInvite(View v) {
		// The code is sent exactly as typed.
		String code = ((EditText)findViewById(R.id.edittext_myinvite_code)).getText().toString();
		serverApi.submitInviteCode(userUid, userId, code);
	}

    public void onClickInviteFacebookFriends(View v) {
		uiHelper.openUrl(getString(R.string.str_url_fb), this);
	}

    public void onClickGoRating(View view) {
		shareHelper.openPlayStore();
	}

    public void onClickSendInviteEmail(View v) {
		inviteViaEmail.sendInviteEmail(userUid);
	}

    public void onClickShowEmails(View v) {
		homeState = 132;
		showLayout(homeState);
		// loadContacts may only ask for the contacts permission and return; the list then loads
		// from onRequestPermissionsResult.
		loadContacts();
	}

    public void onClickShareFacebook(View v) {
		shareHelper.shareOnFacebook(userUid);
	}

    public void onClickShareTwitter(View v) {
		shareHelper.shareOnTwitter(userUid);
	}

    public void onClickSendOtherInvite(View v) {
		shareHelper.shareByEmail(userUid);
	}

    public void onClickSelectAllEmail(View view) {
		inviteViaEmail.toggleSelectAll();
	}

	/* *** OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS OFFERS *** */

	public void onClickPersona(View v) {
		adNetworkHelper.showPersonaOfferWall(userUid);
	}

	public void onClickWhiteMobi(View v) {
		adNetworkHelper.showOfferWall(userUid);
	}

	public void onClickWannads(View v) {
		// State 23 makes goBack blank this WebView when leaving.
		offersState = 23;
		showLayout(offersState);
		uiHelper.loadWebPage(R.id.wv_offers, "https://appserver.example/offers/index.php?netIndex=3&uid=" + userUid, this);
	}

	public void onClickTapjoy(View v) {
		openOfferWall();
	}

	/**
	 * Also reached from the "Earn Coins Now" button in showCoinDialog.
	 */
	private void openOfferWall() {
		adNetworkHelper.connectTapjoy(userUid);
		Toast.makeText(context, "Please wait! Loading...", Toast.LENGTH_LONG).show();
	}

	/* *** REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS REWARDS *** */

    public void onClickSelectPrize(View view) {
		// Each prize view's tag is a letter plus a dollar amount, and the coin cost falls with
		// size. For example, "p10" shows 10 × 900 = 9000, and "s20" shows 20 × 850 = 17000. An
		// unknown tag skips showPrize but still opens the redeem screen with what was shown
		// before. A null tag throws, and the exception is toasted.
		try {
			switch (view.getTag().toString()) {
				case "p2":
					showPrize(R.mipmap.p2, "Paypal Cash 2$", 2000, "p2", R.string.tv_prize_pp_ex);
					break;

				case "p5":
					showPrize(R.mipmap.p5, "Paypal Cash 5$", (5 * 960), "p5", R.string.tv_prize_pp_ex);
					break;

				case "p10":
					showPrize(R.mipmap.p10, "Paypal Cash 10$", (10 * 900), "p10", R.string.tv_prize_pp_ex);
					break;

				case "p20":
					showPrize(R.mipmap.p20, "Paypal Cash 20$", (20 * 850), "p20", R.string.tv_prize_pp_ex);
					break;

				case "a5":
					showPrize(R.mipmap.a5, "Amazon Gift 5$ Gift", (5 * 960), "a5", R.string.tv_prize_amazon_ex);
					break;

				case "a10":
					showPrize(R.mipmap.a10, "Amazon Gift 10$ Gift", (10 * 900), "a10", R.string.tv_prize_amazon_ex);
					break;

				case "a20":
					showPrize(R.mipmap.a20, "Amazon Gift 20$ Gift", (20 * 850), "a20", R.string.tv_prize_amazon_ex);
					break;

				case "g5":
					showPrize(R.mipmap.g5, "Google Play Gift 5$", (5 * 960), "g5", R.string.tv_prize_google_ex);
					break;

				case "g10":
					showPrize(R.mipmap.g10, "Google Play Gift 10$", (10 * 900), "g10", R.string.tv_prize_google_ex);
					break;

				case "g20":
					showPrize(R.mipmap.g20, "Google Play Gift 20$", (20 * 850), "g20", R.string.tv_prize_google_ex);
					break;

				case "s5":
					showPrize(R.mipmap.s5, "Steam Gift 5$", (5 * 960), "s5", R.string.tv_prize_steam_ex);
					break;

				case "s10":
					showPrize(R.mipmap.s10, "Steam Gift 10$", (10 * 900), "s10", R.string.tv_prize_steam_ex);
					break;

				case "s20":
					showPrize(R.mipmap.s20, "Steam Gift 20$", (20 * 850), "s20", R.string.tv_prize_steam_ex);
					break;
			}

			rewardsState = 31;
			showLayout(rewardsState);
		} catch (Exception e) {
			Log.d("prize:", e.getMessage());
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The tag is stored on iv_prize because onClickRedeem reads the chosen prize back from it.
	 */
	private void showPrize(int id, String prizeName, int coin, String tag, int desId) {
		ImageView ivPrize = (ImageView) findViewById(R.id.iv_prize);
		ivPrize.setImageResource(id);
		ivPrize.setTag(tag);
		((TextView)findViewById(R.id.tv_prize_name)).setText(prizeName);
		String prize = getString(R.string.tv_prize_1) + " " + coin + " " + getString(R.string.tv_prize_2);
		((TextView)findViewById(R.id.tv_prize)).setText(prize);
		((TextView)findViewById(R.id.tv_description)).setText(getString(desId));
	}

    public void onClickRedeem(View view) {
		// Drops the leading letter, so "g20" becomes "20" and "p2" becomes "2".
		String prizeExt = ((ImageView) findViewById(R.id.iv_prize)).getTag().toString().substring(1);
		int prizeCoin = 0;

		// The costs match those shown by showPrize: "2" is 2000, "5" is 5000 − 200 = 4800, "10" is
		// 9000, and "20" is 20000 − 3000 = 17000. Any other suffix leaves 0, which every
		// non-negative balance passes.
		switch (prizeExt) {
			case "2": prizeCoin = 1000 * Integer.parseInt(prizeExt); break;
			case "5": prizeCoin = 1000 * Integer.parseInt(prizeExt) - 200; break;
			case "10": prizeCoin = 1000 * Integer.parseInt(prizeExt) - 1000; break;
			case "20": prizeCoin = 1000 * Integer.parseInt(prizeExt) - 3000; break;
		}

		// The balance is the displayed counter text, not a stored value.
		int currentCoin = Integer.parseInt(((TextView) findViewById(R.id.tv_num)).getText().toString());

		if (currentCoin >= prizeCoin) {
			// Sends the full tag, such as "a5", so the server gets both the prize kind and the
			// amount.
			serverApi.requestPayout(userUid, userId, paypalEmail, ((ImageView) findViewById(R.id.iv_prize)).getTag().toString());
		} else {
			showCoinDialog("You do not coin to redeem!");
		}
	}

	/* *** MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE MORE *** */

    public void onClickSaveProfile(View view) {
		// Prefixing "" turns the field's Editable into a String.
		serverApi.updatePaypalAccount(userUid, userId, "" + ((EditText)findViewById(R.id.edittext_paypal)).getText());
	}

    public void onClickShowProfile(View view) {
		moreState = 41;
		showLayout(moreState);
	}

    public void onClickHelp(View view) {
		moreState = 42;
		showLayout(moreState);
		uiHelper.loadWebPage(R.id.wv_help, getString(R.string.link_help), this);
	}

    public void onClickShowHistory(View view) {
		moreState = 44;
		showLayout(moreState);
		serverApi.loadCreditHistory(userUid, userId);
	}

    public void onClickShowMessage(View view) {
		moreState = 43;
		showLayout(moreState);
		serverApi.loadMessages(userUid, userId);
	}

    public void onClickSendMessage(View view) {
		serverApi.sendMessage(userUid, userId, ((EditText)findViewById(R.id.edittext_chatbox)).getText().toString());
	}

    public void onClickShowAbout(View view) {
		moreState = 45;
		showLayout(moreState);
	}

    /* *** LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN LOGIN *** */

    public void fetchFacebookProfile() {
		try {
			if (accessToken != null) {
				GraphRequest request = GraphRequest.newMeRequest(accessToken,
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object,
											   FacebookResponse response) {
								if (response.getError() != null) {
									Toast.makeText(context, "Error load your Facebook info!", Toast.LENGTH_LONG).show();
								} else {
									try {
										if (!object.isNull("id")) {
											userId = object.getString("id");
										}

										if (!object.isNull("email")) {
											userEmail = object.getString("email");
										}

										if (!object.isNull("name")) {
											userName = object.getString("name");
										}

										if (!object.isNull("picture")) {
											pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
										}

										uiHelper.loadNetworkImage(userImage, pictureUrl);
										loginToServer(userId, userEmail, getRegId(), "1", userName);
									} catch (JSONException e) {
										Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

				Bundle parameters = new Bundle();
				// Requests a 300×300 profile picture for the circular user image.
				parameters.putString("fields", "id,email,name,last_name,picture.width(300).height(300)");
				request.setParameters(parameters);
				request.executeAsync();
			} else {
				Toast.makeText(context, "Fail loading your profile! Please try login again!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.d("Exception: ", e.toString());
		}
	}

	/**
	 * Google login uses account type "2" and sends the account's display name as the name.
	 */
	private void loginWithGoogle() {
		try {
			if (googleSignIn.account != null) {

				if (googleSignIn.account.getPhotoUrl() != null) {
					uiHelper.loadNetworkImage(userImage, googleSignIn.account.getPhotoUrl().toString());
				}

				userEmail = googleSignIn.account.getEmail();
                userId = googleSignIn.account.getId();
				loginToServer(userId, userEmail, getRegId(), "2", googleSignIn.account.getDisplayName());
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.d("Error111: ", e.getMessage());
		}
	}

	/**
	 * POSTs a login to Urls.url. The reply counts as a success only when "success" is the string
	 * "1", and then its "user" object fills the fields and views. Otherwise "error_msg" is
	 * toasted. The loading dialog is hidden on success, on the error reply, on a JSON error and on
	 * a network error.
	 */
	private void loginToServer(final String fid, final String email, final String gcmID, final String accountType, final String name) {
		progressDialog.setMessage("Logging in ...");
		showLoading();

		StringRequest strReq = new StringRequest(Request.Method.POST, Urls.url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					final JSONObject jObj = new JSONObject(response);
					boolean success = jObj.getString("success").equals("1");

					if (success) {
						JSONObject user = jObj.getJSONObject("user");
						userUid = user.getString("uid");
						coinCount = user.getString("coin");
						paypalEmail = user.getString("paypal");
						invitedBy = user.getString("invited");
						friendCount = user.getString("friends");
						offerCount = user.getString("offer_num");
						messageCount = user.getString("mes_num");

						// A non-empty inviter means a code was already accepted, so the code entry
						// field and submit button are hidden.
						if (!invitedBy.equals("")) {
							((TextView) findViewById(R.id.my_invite_text_invite)).setText("Invited: AB" + invitedBy);
							((TextView) findViewById(R.id.textview_default_message)).setText(getString(R.string.my_invite_submited));
							findViewById(R.id.edittext_myinvite_code).setVisibility(View.GONE);
							findViewById(R.id.my_invite_btn_Submit).setVisibility(View.GONE);
						}

						((TextView) findViewById(R.id.tv_invite_code)).setText("Your invite code is AB" + userUid);
						((TextView) findViewById(R.id.tv_num)).setText(coinCount);
						((TextView) findViewById(R.id.tv_game_num)).setText(coinCount);
						((EditText) findViewById(R.id.edittext_paypal)).setText(paypalEmail);
						((TextView) findViewById(R.id.tv_friends)).setText(friendCount);
						((TextView) findViewById(R.id.tv_offer_num)).setText("(" + offerCount + ")");
						((TextView) findViewById(R.id.tv_mess_num)).setText("(" + messageCount + ")");
						// friends is parsed as an int for the rank display.
						uiHelper.showRankInfo(Integer.parseInt(friendCount), MainActivity.this);
						((EditText) findViewById(R.id.edittext_profile_name)).setText(getString(R.string.tv_profile_name) + name);
						((EditText) findViewById(R.id.edittext_profile_email)).setText(getString(R.string.tv_profile_email) + email);
						hideLoading();
					} else {
						hideLoading();
						String errorMsg = jObj.getString("error_msg");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					hideLoading();
					Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				Log.e(TAG, "Login Error: " + error.getMessage());
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tag", "login");
				params.put("fid", fid);
				params.put("email", email);
				params.put("gcmID", gcmID);
				params.put("acc_type", accountType);
				params.put("invited", getInstallReferrer().replace("ab", ""));
				params.put("imei", getImei());
				return params;
			}
		};

		// The "req_login" tag names this request in the shared queue.
		AppController.getInstance().addToRequestQueue(strReq, "req_login");
	}

	private void showLoading() {
		// The guard avoids calling show on a dialog that is already open.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideLoading() {
		if (progressDialog.isShowing() || progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * CLEAR_TOP plus finish removes this screen, so pressing back from the login screen does not
	 * return here.
	 */
	private void goToLogin() {
		Intent i = new Intent(context, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void onClickLogout(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		alertDialog.setTitle("Are you want to logout?");
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						logout();
					}
				});

		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
					}
				});

		alertDialog.create().show();
	}

	private void logout() {
		hideLoading();
		AuthManager.getInstance().logOut();

		// Moves to the login screen only after the Google sign-out completes. The listener is tied
		// to this activity.
		googleSignIn.client.signOut().addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				goToLogin();
			}
		});
	}

	/**
	 * Shared "not enough coins" prompt; its positive button opens the Tapjoy offer wall.
	 */
	private void showCoinDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		alertDialog.setTitle(message);
		alertDialog.setPositiveButton("Earn Coins Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						openOfferWall();
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
					}
				});

		alertDialog.create().show();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * The same pushReceiver is registered for two actions. The single unregisterReceiver call in
	 * onPause removes both, because LocalBroadcastManager drops every filter for a receiver.
	 */
	@Override
    public void onResume() {
        super.onResume();
		AppEventsLogger.activateApp(getApplication());
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
		NotificationHelper.cancelAllNotifications(getApplicationContext());
		adNetworkHelper.onResume();

		LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(updateReceiver, new IntentFilter("ACTION_UPDATE_DATA"));
    }

	@Override
	protected void onPause() {
		// Receivers are removed here to match their registration in onResume, so no broadcast
		// reaches a paused activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onPause();
		adNetworkHelper.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		adNetworkHelper.onActivityStart();
	}

	@Override
	protected void onStop() {
		adNetworkHelper.onActivityStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * "registrationComplete" subscribes the device to the "global" topic, and "pushNotification"
	 * toasts the broadcast's "message" extra.
	 */
	private void createPushReceiver() {
		pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
					FirebaseMessaging.getInstance().subscribeToTopic("global");
				} else if (intent.getAction().equals("pushNotification")) {
					String message = intent.getStringExtra("message");
					Toast.makeText(getApplicationContext(), "AppBiBi: " + message, Toast.LENGTH_LONG).show();
				}
            }
        };
	}

	/**
	 * Returns the stored "regId", or "" when none was saved in "ah_firebase".
	 */
	private String getRegId() {
		SharedPreferences pref = context.getSharedPreferences("ah_firebase", 0);
		return pref.getString("regId", "");
	}

	/**
	 * Reads the device id only on API 22 and below; on newer versions it returns "".
	 */
	@SuppressLint("MissingPermission")
	public String getImei() {
		String imei = "";
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			imei = mTelephony.getDeviceId();
		} else {
			imei = "";
		}

		Log.d("imei", imei);
		return imei;
	}

	/**
	 * The back button's visibility decides the result. A visible button means a sub-screen is
	 * open, so it steps back; otherwise it asks whether to exit.
	 */
	@Override
    public void onBackPressed() {
		if (findViewById(R.id.btn_back).getVisibility() == View.VISIBLE) {
			goBack();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
			alertDialog.setTitle("Are you want to exit?");
			alertDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							hideLoading();
							finish();
						}
					});

			alertDialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
						}
					});

			alertDialog.create().show();
		}
	}

	/**
	 * Uses reflection to clear the private "mShiftingMode" flag of the navigation menu view, then
	 * turns off shifting on each item. Re-setting each item's checked state redraws it. If the
	 * field is missing or cannot be set, this only logs, and the default shifting behaviour stays.
	 */
	public static class ShiftModeDisabler {
		@SuppressLint("RestrictedApi")
		public static void disableShiftMode(BottomNavigationView navigationView) {
			BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);

			try {
				Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
				shiftingMode.setAccessible(true);
				shiftingMode.setBoolean(menuView, false);
				shiftingMode.setAccessible(false);
				for (int i = 0; i < menuView.getChildCount(); i++) {
					BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
					//noinspection RestrictedApi
					item.setShiftingMode(false);
					// set once again checked value, so view will be updated

					//noinspection RestrictedApi
					item.setChecked(item.getItemData().isChecked());
				}
			} catch (NoSuchFieldException e) {
				Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
			} catch (IllegalAccessException e) {
				Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
			}
		}
	}

	/* *** CHAIN BIBI HELPER CHAIN BIBI HELPER CHAIN BIBI HELPER CHAIN BIBI HELPER CHAIN BIBI HELPER  *** */

	private void loadContacts() {
		// Without the permission, this only triggers a request; the contacts load after the grant.
		if (!checkContactsPermission()){
			return;
		}

		inviteViaEmail.displayContacts();
	}

	/**
	 * Before API 23 the permission is granted at install. On newer versions it is requested with
	 * code 0, and false is returned until the user answers.
	 */
	private boolean checkContactsPermission(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 0 matches checkContactsPermission's request, and loading is retried only on a
		// single granted result.
		if (requestCode == 0) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadContacts();
			}
		}
	}

	/**
	 * Prefers the final referrer over the raw one, and returns "" when no referrer data has been
	 * stored.
	 */
	private String getInstallReferrer() {
		String referrerData = "";
		boolean isDataAvailable = Application.hasReferrerData(getApplicationContext());
		String referrerDate = Application.getReferrerDate(getApplicationContext());
		String referrer = Application.getReferrerDataRaw(getApplicationContext());
		String referrerFinal = Application.getFinalReferrerData(getApplicationContext());
		Log.d("referrerDate: ", referrerDate);

		if (isDataAvailable) {
			Log.d("referrerDataRaw", referrer);

			if (referrerFinal != null) {
				referrerData = referrerFinal;
			} else {
				referrerData = referrer;
			}
		}

		return referrerData;
	}
}
