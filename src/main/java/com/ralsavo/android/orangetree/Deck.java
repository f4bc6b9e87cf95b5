/*
 * Runs the deck screen, where the player spends saved points to upgrade the deck one item at a
 * time. On each resume, loadUser reads the character, score, XP and deck level from shared
 * preferences. It then draws the background for the time of day, the list of owned items, and the
 * next item for sale. Clicking the item image, or pressing D-pad center on it, calls purchaseItem.
 * purchaseItem re-reads preferences, subtracts the price, writes the new deck level and score, and
 * calls loadUser again so the whole screen is redrawn from the saved values.
 */
package com.ralsavo.android.orangetree;

import android.content.Context;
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

public class Deck extends GenericLocation {
    private ImageView imgViewItem;
    private TextView lblHelp2;
    private TextView lblItem;
    private TextView lblStatus;

    /**
     * Deck level read from DECK_ID, 0 when unset. It picks the background image, the items listed
     * in the help text and the next item offered for sale.
     */
    private int currentDeckId = 0;
    /**
     * Character looked up from CHAR_ID; it is passed to showHand when the pointer hint is drawn.
     */
    com.ralsavo.android.orangetree.entities.Character currentCharacter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lblStatus = super.findViewById(R.id.lblStatus);
        lblHelp2 = super.findViewById(R.id.lblHelp2);
        lblItem = super.findViewById(R.id.lblItem);
        imgViewItem = super.findViewById(R.id.imgViewItem);
        // Click and key listeners both end in purchaseItem; focusable lets D-pad navigation land
        // on the image.
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        imgViewItem.setFocusable(true);
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Reloading on every resume makes changes saved elsewhere, such as points bought in the
        // store, show up here.
        loadUser();
    }

    @Override
    public void loadUser() {
        super.loadUser();

        super.setCurrentActivity(this);

        locationArr = MyApp.getConstants().getLocationList();
        currentLocation = super.getLocationById(137);

        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        // With no CHAR_ID key the screen only shows the first background and a "no character"
        // message; nothing else is drawn and no sound is started.
        if (!settings.contains("CHAR_ID")) {
            // Load first background.
            lblStatus.setText(getString(R.string.nocharacter));
            // The callback does nothing; it only satisfies the setLocationImageWithUrl signature.
            super.setLocationImageWithUrl(MyApp.getConstants().PRFX_DECK_BCK + "0.jpg", new Callable<Void>() {
                @Override
                public Void call() {
                    return null;
                }
            });
            Toast.makeText(this, getString(R.string.nocharacter), Toast.LENGTH_SHORT).show();
        } else {
            String charId = settings.getString("CHAR_ID", "0");
            String score = settings.getString("SCORE", "0");
            String xp = settings.getString("XP", "0");
            String deckId = settings.getString("DECK_ID", "0");

            // A CHAR_ID stored as "0" is treated like no character, but unlike the missing-key
            // case no message is shown.
            if (!charId.equals("0")) {
                currentCharacter = super.getCharacterById(Integer.parseInt(charId));

                // Example: with no SCORE key and XP "0" or absent, score is 3 and XP is 3; with
                // SCORE "40" and XP "0", both are 40. Integer.parseInt throws on non-numeric
                // stored text.
                currentScore = 3;
                if (settings.contains("SCORE"))
                    currentScore = Integer.parseInt(score);
                currentXp = currentScore;

                if (!xp.equals("0"))
                    currentXp = Integer.parseInt(xp);

                lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
                currentDeckId = Integer.parseInt(deckId);

                // The egg is drawn before the store section, because drawLocationStoreSection
                // checks imgViewEgg's visibility to decide where the hint hand goes.
                drawEgg();
                drawLocationSection();
                drawLocationStoreSection();

                if (btnMenu != null) {
                    btnMenu.requestFocus();
                }

                playSoundsAsync(R.raw.bckg_deck);
            }
        }
    }

    /**
     * Same parsing rules as loadUser, without touching any views; purchaseItem uses it to work
     * from the latest saved values.
     */
    private void loadFreshPrefs() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        String charId = settings.getString("CHAR_ID", "0");
        String score = settings.getString("SCORE", "0");
        String xp = settings.getString("XP", "0");
        String deckId = settings.getString("DECK_ID", "0");

        if (!charId.equals("0")) {
            currentCharacter = super.getCharacterById(Integer.parseInt(charId));

            currentScore = 3;
            if (settings.contains("SCORE"))
                currentScore = Integer.parseInt(score);
            currentXp = currentScore;

            if (!xp.equals("0"))
                currentXp = Integer.parseInt(xp);

            currentDeckId = Integer.parseInt(deckId);
        }
    }

    /**
     * D-pad down from the menu moves to the item image first, then to the egg, and does nothing if
     * neither is visible.
     */
    @Override
    public void OnBtnMenuDpadDown () {
        if (imgViewItem != null  && imgViewItem.getVisibility() == View.VISIBLE)
            imgViewItem.requestFocus();
        else
        if (imgViewEgg != null  && imgViewEgg.getVisibility() == View.VISIBLE)
            imgViewEgg.requestFocus();
    }

    public void drawLocationSection () {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Example: deck level 2 gives the prefix plus "2.jpg" by day and "2n.jpg" at night. Night
        // means an hour before MORNING_HOUR or at or after EVENING_HOUR.
        String dayImgName = MyApp.getConstants().PRFX_DECK_BCK + Integer.toString(currentDeckId) + ".jpg";
        String nightImgName = MyApp.getConstants().PRFX_DECK_BCK + Integer.toString(currentDeckId) + "n.jpg";

        super.setLocationImageWithUrl(hour < MyApp.getConstants().MORNING_HOUR || hour >= MyApp.getConstants().EVENING_HOUR ? nightImgName : dayImgName, new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });

        // Set title.
        String itemsNames = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getDeckItemList(), currentDeckId);
        // An empty names string, meaning no items for this deck level, switches to the "no items"
        // text.
        if (!itemsNames.isEmpty()) {
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strDeck), itemsNames));
        }
        else
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strDeck)));
    }

    public void drawLocationStoreSection () {
        // The store is shown only while the deck level is below the id of the last entry in the
        // deck item list; at or above it the item, its label and the coin are hidden.
        if (currentDeckId < MyApp.getConstants().getDeckItemList()[MyApp.getConstants().getDeckItemList().length - 1].getId()) {
            int nextItemId = currentDeckId + 1;
            // Get item.
            final Utils utl = new Utils();
            // The list index comes from Utils.custLog(nextItemId, 2) and not from nextItemId
            // itself; purchaseItem computes the same index, so both pick the same item.
            final int customLogIndex = utl.custLog(nextItemId, 2);
            Item itm = MyApp.getConstants().getDeckItemList()[customLogIndex];
            String itemText = itm.getName() + "\n" + getString(R.string.price) + ": " + itm.getPrice();
            lblItem.setText(itemText);

            // Set image.
            final Drawable image = ContextCompat.getDrawable(MyApp.getContext(), itm.getResId());
            imgViewItem.setImageDrawable(image);
            imgViewItem.setContentDescription(itemText);

            final Animation animation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(animation);

            // The hint hand goes to the egg when it is visible and ready to crack or hatch;
            // otherwise it goes to the item if the score covers its price. If neither holds, no
            // hand is shown.
            if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch()) {
                // Posting defers the measurement to a later UI-thread message, so getWidth and
                // getHeight are read after the pending layout instead of during this call.
                imgViewEgg.post(new Runnable() {
                    public void run() {
                        // The hand is centred horizontally on the view and placed one view-height
                        // above its top edge.
                        int leftMargin = utl.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
                        int topMargin = utl.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
                        showHand(currentCharacter, leftMargin, topMargin);
                    }
                });
            } else if (currentScore >= itm.getPrice()) {
                imgViewItem.post(new Runnable() {
                    public void run() {
                        int leftMargin = utl.getRelativeLeft(imgViewItem) + imgViewItem.getWidth()/2;
                        int topMargin = utl.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
                        showHand(currentCharacter, leftMargin, topMargin);
                    }
                });
            }
            super.setCoinVisibility(View.VISIBLE);
        }
        else {
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);

            super.setCoinVisibility(View.GONE);
        }
    }
    private final View.OnClickListener ImgViewItemClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    purchaseItem();
                }
            };
    /**
     * Only ACTION_DOWN events are acted on. Returning false, including when the target view is
     * null, leaves the key to default handling.
     */
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                purchaseItem();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (btnMenu != null) {
                    btnMenu.requestFocus();
                    return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (imgViewCoin != null) {
                    imgViewCoin.requestFocus();
                    return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (imgViewEgg != null && imgViewEgg.getVisibility() == View.VISIBLE) {
                    imgViewEgg.requestFocus();
                    return true;
                } else if (imgViewCoin != null) {
                    imgViewCoin.requestFocus();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Re-reading preferences first means the price check uses the stored score, not a value cached
     * when the screen was drawn.
     */
    private void purchaseItem () {
        loadFreshPrefs();

        int nextItemId = currentDeckId + 1;
        final Utils utl = new Utils();
        final int customLogIndex = utl.custLog(nextItemId, 2);
        // If the computed index is past the end of the list, the click does nothing.
        if (customLogIndex < MyApp.getConstants().getDeckItemList().length) {
            Item itm = MyApp.getConstants().getDeckItemList()[customLogIndex];
            int newDeckId;
            int newScore;
            int prc = itm.getPrice();

            // The new level adds the item's id to the current level. Example: level 0 plus an item
            // with id 1 saves DECK_ID "1".
            newDeckId = currentDeckId + itm.getId();
            newScore = currentScore - prc;
            // Example: score 10 and price 4 saves 6; price 12 gives -2, which triggers the shake
            // and the not-enough-points feedback without saving anything.
            if (newScore >= 0) {
                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("DECK_ID", Integer.toString(newDeckId));
                editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
                // apply updates the in-memory preferences at once, so the loadUser call below
                // already reads the new level and score.
                editor.apply();

                backupDataAsync();

                playSoundsAsync(R.raw.generic_success);

                Toast.makeText(this, itm.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();

                super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
                // Redraws the background, item list and next item for the new deck level.
                loadUser();
            } else { // Coins not enough.
                playSoundsAsync(R.raw.generic_failure);
                final Animation animation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                imgViewItem.startAnimation(animation);
                super.showNEPFeedback(itm.getName());
            }
        }
    }
}
