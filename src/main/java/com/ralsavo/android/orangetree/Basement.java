package com.ralsavo.android.orangetree;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.util.ParticleDirection;

import java.util.Calendar;
import java.util.concurrent.Callable;

public class Basement extends GenericLocation {

    // current values
    private int currentBasementId = 0;
    com.ralsavo.android.orangetree.entities.Character currentCharacter;

    // global variables
    private TextView lblStatus;
    private TextView lblHelp2;
    private ImageView imgViewItem;
    private TextView lblItem;

    /**
     * Sets up the status, help and store views once; the saved state is applied later in loadUser
     * on every resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        lblStatus = super.findViewById(R.id.lblStatus);
        lblHelp2 = super.findViewById(R.id.lblHelp2);
        lblItem = super.findViewById(R.id.lblItem);

        // The cast throws ClassCastException if the layout holds any other view type under this
        // id.
        imgViewItem = (com.ralsavo.android.util.ImageView) super.findViewById(R.id.imgViewItem);
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        // Focusable so a remote or D-pad can reach the item and buy it through
        // ImgViewItemKeyListener.
        imgViewItem.setFocusable(true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        this.loadUser();
    }

    @Override
    public void loadUser() {
        super.loadUser();

        super.setCurrentActivity(Basement.this);
        super.locationArr = MyApp.getConstants().getLocationList();
        super.currentLocation = super.getLocationById(136);

        // Restore preferences
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);

        // show message to player if no charcter yet selected
        if (!settings.contains("CHAR_ID")) {

            lblStatus.setText(getString(R.string.nocharacter));
            super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BASEMENT_BCK + "0.jpg", new Callable<Void>() {
                @Override
                public Void call() {
                    return null;
                }
            });

            Toast.makeText(Basement.this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
        } else {

            // All values are stored as strings, and "0" stands for "not set". Any other
            // non-numeric value makes Integer.parseInt throw.
            String selectedCharacterId = settings.getString("CHAR_ID", "0");
            String selectedScore = settings.getString("SCORE", "0");
            String selectedXP = settings.getString("XP", "0");
            String selectedBasementId = settings.getString("BASEMENT_ID", "0");

            if (!selectedCharacterId.equals("0")) {

                // get current character
                this.currentCharacter = super.getCharacterById(Integer.parseInt(selectedCharacterId));

                // get current score
                this.currentScore = 3;
                if (settings.contains("SCORE")) {
                    this.currentScore = Integer.parseInt(selectedScore);
                }
                // XP falls back to the score, so with no saved XP and score 7, XP is also 7.
                this.currentXp = currentScore; // initialize xp also with same score value
                if (!selectedXP.equals("0")) {
                    this.currentXp = Integer.parseInt(selectedXP);
                }
                this.lblStatus.setText(String.format(this.getString(R.string.currentscorexpoints), this.currentScore));

                currentBasementId = Integer.parseInt(selectedBasementId);

                // paint eggs if button set
                super.drawEgg();

                this.drawLocationSection();

                drawLocationStoreSection();

                // Focus starts on the menu button so D-pad navigation has a known origin.
                if (btnMenu != null) btnMenu.requestFocus();

                // play music
                super.playSoundsAsync(R.raw.bckg_basement);
            }
        }
    }

    /**
     * Same parsing rules as loadUser, without touching any views. purchaseItem uses this so the
     * price is checked against the saved score, not a field that may be stale.
     */
    private void loadFreshPrefs() {
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String selectedCharacterId = settings.getString("CHAR_ID", "0");
        String selectedScore = settings.getString("SCORE", "0");
        String selectedXP = settings.getString("XP", "0");
        String selectedBasementId = settings.getString("BASEMENT_ID", "0");

        // populate
        if (!selectedCharacterId.equals("0")) {
            // get current character
            this.currentCharacter = super.getCharacterById(Integer.parseInt(selectedCharacterId));

            // get current score
            this.currentScore = 3;
            if (settings.contains("SCORE")) {
                this.currentScore = Integer.parseInt(selectedScore);
            }
            this.currentXp = currentScore; // initialize xp also with same score value
            if (!selectedXP.equals("0")) {
                this.currentXp = Integer.parseInt(selectedXP);
            }
            currentBasementId = Integer.parseInt(selectedBasementId);
        }
    }
    @Override
    public void OnBtnMenuDpadDown() {
        if (imgViewItem != null && imgViewItem.getVisibility() == View.VISIBLE) {
            imgViewItem.requestFocus();
        } else {
            // try focus on egg
            if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE) {
                imgViewEgg.requestFocus();
            }
        }
    }

    /**
     * The background file name is prefix + room id + ".jpg". At night an "n" is added, so room 5
     * gives "5.jpg" by day and "5n.jpg" by night.
     */
    public void drawLocationSection() {

        // default bckgrd image
        String imgUrl = MyApp.getConstants().PRFX_BASEMENT_BCK + currentBasementId + ".jpg";

        // Get the current time
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // if night select night pic
        if (hour < MyApp.getConstants().MORNING_HOUR || hour >= MyApp.getConstants().EVENING_HOUR) {
            imgUrl = MyApp.getConstants().PRFX_BASEMENT_BCK + currentBasementId + "n.jpg";
        }

        super.setLocationImageWithUrl(imgUrl, new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });

        // Add hidden items
        String itemsNames = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getBasementItemList(), currentBasementId);

        // help message also changes to reflect bckgrd
        if (!itemsNames.isEmpty()) {
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strBasement), itemsNames));
        } else {
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strBasement)));
        }
    }

    /**
     * Shows the next purchasable item while the room id is below the id of the last basement item.
     * Otherwise it hides the store and the coin.
     */
    public void drawLocationStoreSection() {

        // check if not last room
        if (currentBasementId < MyApp.getConstants().getBasementItemList()[MyApp.getConstants().getBasementItemList().length - 1].getId()) {

            int nextItemId = currentBasementId + 1;
            final Utils utils = new Utils();

            // determine item index from the next room id
            int nextItemIndex = utils.custLog(nextItemId, 2);
            Item nextItem = MyApp.getConstants().getBasementItemList()[nextItemIndex];

            // description label assignment
            String strItem = nextItem.getName() + "\n" + getString(R.string.price) + ": " + nextItem.getPrice();
            lblItem.setText(strItem);

            // image assignment
            Drawable d = ContextCompat.getDrawable(MyApp.getContext(), nextItem.getResId());
            imgViewItem.setImageDrawable(d);
            imgViewItem.setContentDescription(strItem);

            // animate image
            Animation animScaleImgItem = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(animScaleImgItem);

            // put hand on tutorial
            if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch()) {
                // post() defers the call until after layout, so getWidth and getHeight are
                // measured. The hand is centred horizontally and placed one view height above the
                // top.
                imgViewEgg.post(new Runnable() {
                    @Override
                    public void run() {
                        int x = utils.getRelativeLeft(imgViewEgg) + (imgViewEgg.getWidth() / 2);
                        int y = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();

                        // show tutorial messages
                        showHand(currentCharacter, x, y);
                    }
                });
            } else {

                // if no egg (or no need to hatch) show hand pointing to item if enough score to purchase
                if (currentScore >= nextItem.getPrice()) {
                    imgViewItem.post(new Runnable() {
                        @Override
                        public void run() {
                            int x = utils.getRelativeLeft(imgViewItem) + (imgViewItem.getWidth() / 2);
                            int y = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();

                            // show tutorial messages
                            showHand(currentCharacter, x, y);
                        }
                    });

                }
            }

            super.setCoinVisibility(View.VISIBLE);
        } else {
            // No items left to purchase
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);
            super.setCoinVisibility(View.GONE);
        }
    }

    /**
     * Execute item purchase transaction
     * 2 possibilities: positive: purchase the next item and save the new basement and score
     * negative: user does not have enough coins for requested purchase. Show error message and shake image
     */
    private void purchaseItem() {

        // reload preferences & variables first!
        loadFreshPrefs();

        // calculate next item index to purchase based on room number
        int nextItemId = currentBasementId + 1;
        int nextItemIndex = new Utils().custLog(nextItemId, 2);
        // Guards the array access when the computed index is past the end of the item list.
        if (nextItemIndex < MyApp.getConstants().getBasementItemList().length) {

            Item nextItem = MyApp.getConstants().getBasementItemList()[nextItemIndex];
            int itemPrice = nextItem.getPrice();
            int itemId = nextItem.getId();

            // check if have enough points to purchase
            int newBasementId = currentBasementId + itemId;
            int newScore = currentScore - itemPrice;
            // Zero coins left is still a valid purchase.
            if (newScore >= 0) {

                // save updated prefs and reload activity
                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("BASEMENT_ID", Integer.toString(newBasementId));
                editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
                // apply() updates the in-memory preferences at once, so the loadUser call below
                // already reads the new room and score.
                editor.apply();

                // backup data
                backupDataAsync();

                // play buy success sound
                super.playSoundsAsync(R.raw.generic_success);

                Toast.makeText(this, nextItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();

                // do dispersing particles effect
                super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);

                // reload user
                this.loadUser();
            } else {
                // negative
                super.playSoundsAsync(R.raw.generic_failure); // play buy failure sound

                // shake animation
                Animation shakeAnim = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                imgViewItem.startAnimation(shakeAnim);

                // show error message
                super.showNEPFeedback(nextItem.getName());
            }
        }
    }

    // *** click listeners *****************************
    private final View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            purchaseItem();
        }
    };

    // allow remote buttons
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Reacts only on ACTION_DOWN so one press does not fire twice. Returning true consumes
            // the key.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // enter button pressed
                purchaseItem();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // dpad up button pressed
                if (btnMenu != null) {
                    btnMenu.requestFocus(); // navigate to Menu button
                    return true;
                }
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // dpad right button pressed
                if (imgViewCoin != null) {
                    imgViewCoin.requestFocus(); // navigate to coin image button
                    return true;
                }
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // dpad down button pressed
                if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE) {
                    // navigate to egg button
                    imgViewEgg.requestFocus();
                    return true;
                } else if (imgViewCoin != null) {
                    // default to coin
                    imgViewCoin.requestFocus(); // navigate to coin image button
                    return true;
                }
            }

            // Unhandled keys, and moves with no target, fall through to the default focus search.
            return false;
        }
    };
    // *** END click listeners *****************************
}
