/*
 * Shared dialog-button listener that routes a button press to one of eleven static handlers spread
 * over several fragments. The three Object fields hold whatever the chosen handler needs, and
 * onClick casts them back to that handler's parameter types before passing them on with the dialog
 * and the pressed button index. Because the fields are untyped, the caller must build the listener
 * with objects that match the casts for its selector. A mismatch compiles but throws
 * ClassCastException only when the button is pressed.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class DialogButtonClickListener2 implements
DialogInterface.OnClickListener
{
    /**
     * Values 0 to 9 each pick one handler; 10 and every other value go to the subscription billing
     * handler in default.
     */
    private final int selector;
    /**
     * First handler argument: usually the owning fragment, but a String[] for selector 1 and a
     * JSONObject[] for selector 4.
     */
    private final Object target;
    /**
     * Second handler argument; depending on selector it is a LinearLayout, EditText, EditText[],
     * String, String[], int[] or JSONObject.
     */
    private final Object widget;
    /**
     * Third handler argument, for example the item the dialog acts on, a SaveCallback, a String, a
     * String[], a JSONObject or a TextView.
     */
    private final Object extra;

    public DialogButtonClickListener2(
        final Object target,
        final Object widget,
        final Object extra,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.target = target;
        this.widget = widget;
        this.extra = extra;
    }

    /**
     * The button index {@code which} from the dialog is forwarded unchanged to every handler.
     */
    @Override
    public final void onClick(
        final DialogInterface dialog,
        final int which
    )
    {
        // A cast of null always succeeds in Java, so a null field reaches the handler as null
        // instead of failing here.
        switch(this.selector) {
            case 0: {
                NoticesFragment.
                    onNoticeDialogConfirm(
                        (NoticesFragment) this.target,
                        (LinearLayout) this.widget,
                        (NoticesFragment.NoticeItem) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 1: {
                // Selector 1 passes no fragment; the handler receives a String[], an EditText[]
                // and a SaveCallback instead.
                SchoolAdminSettingsFragment.
                    onSettingsDialogSave(
                        (String[]) this.target,
                        (EditText[]) this.widget,
                        (SchoolAdminSettingsFragment.SaveCallback) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 2: {
                StaffFragment.
                    onStaffDialogConfirm(
                        (StaffFragment) this.target,
                        (LinearLayout) this.widget,
                        (StaffFragment.StaffItem) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 3: {
                TransportIssuesFragment.
                    onIssueStatusSelected(
                        (TransportIssuesFragment) this.target,
                        (String[]) this.widget,
                        (TransportIssuesFragment.IssueItem) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 4: {
                // Selector 4 also passes no fragment; the handler gets a JSONObject[], a String[]
                // and a TextView.
                DevicesFragment.
                    onDeviceOptionSelected(
                        (JSONObject[]) this.target,
                        (String[]) this.widget,
                        (TextView) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 5: {
                FeePaymentFragment.
                    onAmountDialogConfirm(
                        (FeePaymentFragment) this.target,
                        (EditText) this.widget,
                        (String) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 6: {
                GenericListFragment.
                    onItemDialogConfirm(
                        (GenericListFragment) this.target,
                        (String) this.widget,
                        (String) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 7: {
                // Same target as selector 6, but the third value is a String[] rather than a
                // String, so the two selectors cannot share stored objects.
                GenericListFragment.onItemOptionSelected(
                    (GenericListFragment) this.target,
                    (String) this.widget,
                    (String[]) this.extra,
                    dialog,
                    which);

                break;
            }
            case 8: {
                SuperAdminDemoRequestsFragment.
                    onDemoRequestOptionSelected(
                        (SuperAdminDemoRequestsFragment) this.target,
                        (String[]) this.widget,
                        (JSONObject) this.extra,
                        dialog,
                        which
                    );
                break;
            }
            case 9: {
                // The second value must be an int[] here, unlike the other selectors, whose second
                // value is a String, String[], widget or JSONObject.
                SuperAdminSettingsFragment.
                    onSettingOptionSelected(
                        (SuperAdminSettingsFragment) this.target,
                        (int[]) this.widget,
                        (String[]) this.extra,
                        dialog,
                        which
                    );
                break;
            }

            default: {
                // Uses the unqualified extra, which is the same field as this.extra. Selector 10
                // and every unknown value end up here, so a wrong selector fails the
                // SuperAdminSubscriptionBillingFragment cast unless the stored objects happen to
                // match.
                SuperAdminSubscriptionBillingFragment.
                    onBillingDialogConfirm(
                        (SuperAdminSubscriptionBillingFragment) this.target,
                        (JSONObject) this.widget,
                        (String) extra,
                        dialog,
                        which
                    );
                break;
            }
        }
    }
}
