/*
 * Builds one selectable subscription option card from a Google Play Billing subscription offer.
 * The constructor inflates the layout, fills a discount badge from the offer tags and title and
 * subtitle text from the offer's pricing phases, then wires a tap on the card to setChecked(true,
 * false). setChecked stores the state, notifies the listener unless state is being restored, and
 * swaps the card background and radio icon. A listener must be set before the first tap or
 * restore-free setChecked call, because setChecked invokes it without a null check.
 */
package com.lorlavio.music.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.lorlavio.music.R;

import java.util.List;

public class CustomRadioButton extends LinearLayout {
    private OnCheckedChangeListener listener;

    private LinearLayout layoutMain;
    private ImageView radioButton;
    private TextView titleTextView;
    private TextView tvDiscount;
    private TextView subtitleTextView;
    /**
     * Selection state returned by isChecked(); only setChecked changes it.
     */
    private boolean isChecked;
    /**
     * Set true when the offer has more than one pricing phase, and passed to the listener on every
     * notified change.
     */
    private boolean isTrial;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioButton buttonView, boolean isChecked, boolean isTrial);
    }

    public CustomRadioButton(Context context, ProductDetails.SubscriptionOfferDetails subscriptionOffer) {
        super(context);
        initializeViews(context, subscriptionOffer);
    }

    private void initializeViews(Context context, ProductDetails.SubscriptionOfferDetails subscriptionOffer) {
        LayoutInflater.from(context).inflate(R.layout.custom_radio_button, this);

        // A generated id keeps several dynamically created cards distinct inside the same parent.
        setId(generateViewId());

        layoutMain = findViewById(R.id.layoutMain);
        radioButton = findViewById(R.id.radio_button);
        titleTextView = findViewById(R.id.title_text);
        tvDiscount = findViewById(R.id.tvDiscount);
        subtitleTextView = findViewById(R.id.subtitle_text);

        // Billing lists pricing phases in the order they are charged, so index 0 is the first
        // period and a two-phase offer is read as trial then recurring price.
        List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOffer
                .getPricingPhases()
                .getPricingPhaseList();

        List<String> offerTags = subscriptionOffer.getOfferTags();
        // Every tag containing dis- sets the badge, so with several such tags the last one wins;
        // for example tag dis-30 puts 30% into the discount string.
        for (String offerTag : offerTags) {
            if (offerTag.contains("dis-")) {
                String discountedPercentage = offerTag.replace("dis-", "") + "%";
                tvDiscount.setText(
                        context.getString(R.string.discount_format, discountedPercentage)
                );
                tvDiscount.setVisibility(VISIBLE);
            }
        }

        // An empty phase list leaves title and subtitle as inflated and isTrial false.
        if (!pricingPhaseList.isEmpty()) {
            //Without trial
            if (pricingPhaseList.size() == 1) {
                ProductDetails.PricingPhase subscriptionPhase = pricingPhaseList.get(0);

                String formattedPrice = subscriptionPhase.getFormattedPrice();
                String billingPeriod = subscriptionPhase.getBillingPeriod();

                // Only the ISO 8601 periods P1W and P1Y fill the texts; any other period, such as
                // P1M, leaves title and subtitle as inflated.
                switch (billingPeriod) {
                    case "P1W": {
                        titleTextView.setText(context.getString(R.string.week_format, "1"));
                        subtitleTextView.setText(
                                context.getString(
                                        R.string.subscription_default_price_format,
                                        formattedPrice,
                                        context.getString(R.string.week)
                                )
                        );
                        break;
                    }

                    case "P1Y": {
                        titleTextView.setText(context.getString(R.string.year_format, "1"));
                        subtitleTextView.setText(
                                context.getString(
                                        R.string.subscription_default_price_format,
                                        formattedPrice,
                                        context.getString(R.string.year)
                                )
                        );
                        break;
                    }
                }
            } else {
                //With trial
                ProductDetails.PricingPhase trialPricingPhase = pricingPhaseList.get(0);

                ProductDetails.PricingPhase subscriptionPhase = pricingPhaseList.get(1);
                String formattedPrice = subscriptionPhase.getFormattedPrice();

                // Any list of two or more phases lands here; only the first two are read, and the
                // trial phase contributes its length but not its price.
                isTrial = true;
                // The trial period becomes readable text before formatting, for example P7D gives
                // 7 days.
                String trialPeriod = getBillingPeriodString(
                        trialPricingPhase.getBillingPeriod()
                );

                String billingPeriod = subscriptionPhase.getBillingPeriod();
                switch (billingPeriod) {
                    case "P1W": {
                        titleTextView.setText(context.getString(R.string.week_format, "1"));

                        subtitleTextView.setText(
                                context.getString(
                                        R.string.subscription_trial_price_format,
                                        trialPeriod,
                                        formattedPrice,
                                        context.getString(R.string.week)
                                )
                        );
                        break;
                    }

                    case "P1Y": {
                        titleTextView.setText(context.getString(R.string.year_format, "1"));

                        subtitleTextView.setText(
                                context.getString(
                                        R.string.subscription_trial_price_format,
                                        trialPeriod,
                                        formattedPrice,
                                        context.getString(R.string.year)
                                )
                        );
                        break;
                    }
                }
            }
        }

        // A tap can only check this card; unchecking it has to come from an outside
        // setChecked(false, ...) call.
        layoutMain.setOnClickListener(v -> setChecked(true, false));
    }

    /**
     * Turns a single-unit ISO 8601 period into English text: the digits between P and the last
     * letter become the count, the letter picks the unit, and counts above one get an s. Example:
     * P3M gives 3 months, P1W gives 1 week. Input not starting with P, or ending in a letter other
     * than D, W, M or Y, comes back unchanged; a multi-unit value such as P1Y2M makes parseInt
     * throw NumberFormatException.
     */
    private String getBillingPeriodString(String billingPeriod) {
        if (billingPeriod.startsWith("P")) {
            int total = Integer.parseInt(
                    billingPeriod.substring(1, billingPeriod.length() - 1)
            );

            char lastChar = billingPeriod.charAt(billingPeriod.length() - 1);

            switch (lastChar) {
                case 'D':
                    return total +
                            " day" +
                            (total > 1 ? "s" : "");

                case 'W':
                    return total +
                            " week" +
                            (total > 1 ? "s" : "");

                case 'M':
                    return total +
                            " month" +
                            (total > 1 ? "s" : "");

                case 'Y':
                    return total +
                            " year" +
                            (total > 1 ? "s" : "");
            }
        }

        return billingPeriod;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleTextView.setText(subtitle);
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Passing fromSaveInstanceState true skips the listener so restoring a saved selection does
     * not fire the callback; the visuals update either way.
     */
    public void setChecked(boolean checked, boolean fromSaveInstanceState) {
        this.isChecked = checked;

        if (!fromSaveInstanceState) {
            listener.onCheckedChanged(this, checked, isTrial);
        }

        if (checked) {
            layoutMain.setBackgroundResource(R.drawable.shape_product_selected);
            radioButton.setImageResource(R.drawable.ic_radio_checked);
        } else {
            layoutMain.setBackgroundResource(R.drawable.shape_product_not_selected);
            radioButton.setImageResource(R.drawable.ic_radio_unchecked);
        }
    }
}
