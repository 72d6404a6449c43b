/*
 * Defers one of two fee-payment steps as a Runnable. Each constructor fixes the selector, so the
 * branch run() takes depends only on which constructor built the instance. The first form hands a
 * payment response to FeePaymentFragment.PaymentCallback.handlePaymentResponse. The second hands a
 * dialog, a list and a label to ParentFeesFragment.processFeePayment. The Object fields let both
 * shapes share storage and are cast back in run().
 */
package com.pelritia.app;

import android.app.Dialog;

import java.util.List;

import org.json.JSONObject;

public final class FeeDialogRunnable implements
Runnable
{
    /**
     * Set only by the constructors: 0 for the PaymentCallback form, 1 for the ParentFeesFragment
     * form.
     */
    private final int selector;
    private final Object owner;
    /**
     * A JSONObject in the first form, a Dialog in the second.
     */
    private final Object payload;
    /**
     * A String in the first form, a raw List in the second.
     */
    private final Object data;
    private final String label;
    private final double amount;

    public FeeDialogRunnable(
        final FeePaymentFragment.PaymentCallback owner,
        final JSONObject payload,
        final String label,
        final String data,
        final double amount
    )
    {
        super();
        this.selector = 0;
        this.owner = owner;
        this.payload = payload;
        this.label = label;
        this.data = data;
        this.amount = amount;
    }

    @Override
    public final void run()
    {
        switch (this.selector) {
            case 0: {
                FeePaymentFragment.PaymentCallback.
                    handlePaymentResponse(
                        (FeePaymentFragment.PaymentCallback)this.owner,
                        (JSONObject)this.payload,
                        label,
                        (String) this.data,
                        this.amount
                    );
                break;
            }

            default: {
                // Here data is passed before label, matching the second constructor's parameter
                // order; the first branch passes label before data.
                ParentFeesFragment.processFeePayment(
                    (ParentFeesFragment) this.owner,
                    (Dialog) this.payload,
                    (List) this.data,
                    this.label,
                    this.amount
                );
                break;
            }
        }
    }
    public FeeDialogRunnable(
        final ParentFeesFragment owner,
        final Dialog payload,
        final List data,
        final String label,
        final double amount
    )
    {
        super();
        this.selector = 1;
        this.owner = owner;
        this.payload = payload;
        this.data = data;
        this.label = label;
        this.amount = amount;
    }
}
