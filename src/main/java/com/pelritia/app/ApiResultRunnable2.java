/*
 * Delivers one stored API result to a specific handler when run, so a callback's success or error
 * step can be posted as a Runnable. The kind, fixed at construction, picks the handler. It also
 * decides the types that the untyped callback and value are cast to, and a non-null value of the
 * wrong type fails with ClassCastException when run. Values are Strings for error paths and
 * JSONObject or JSONArray for success paths, except kind 21, which takes a LinearLayout.
 */
package com.pelritia.app;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands a single API result (response, array, message or view) to an ApiCallback
 * handler; {@code kind} selects the target.
 */
public final class ApiResultRunnable2 implements Runnable {

    /**
     * Selects the handler. Values 0 to 28 map to fixed cases, and anything else, including
     * negative values, falls to the last handler.
     */
    public final int kind;
    /**
     * Declared as the base callback type. Each case downcasts it to the concrete callback class
     * its handler expects.
     */
    public final ApiClient.ApiCallback callback;
    /**
     * Payload whose runtime type must match the case: a String for error cases, a JSONObject or
     * JSONArray for success cases, and a LinearLayout for kind 21.
     */
    public final Object value;

    public ApiResultRunnable2(ApiClient.ApiCallback callback, Object value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        // Cases are grouped by owning fragment: 0 to 1 fee payment, 2 fees, 3 to 7 generic list, 8
        // to 10 librarian, 11 to 20 library, 21 more menu, 22 to 27 notices, and 28 plus the
        // default parent screens.
        switch (kind) {
            case 0:
                FeePaymentFragment.StatusCallback.dispatchError((FeePaymentFragment.StatusCallback) callback, (String) value);
                break;
            case 1:
                FeePaymentFragment.ReceiptCallback.dispatchError((FeePaymentFragment.ReceiptCallback) callback, (String) value);
                break;
            case 2:
                FeesFragment.FeesLoadCallback.runErrorAction((FeesFragment.FeesLoadCallback) callback, (String) value);
                break;
            case 3:
                GenericListFragment.SaveCallback.invokeError((GenericListFragment.SaveCallback) callback, (String) value);
                break;
            case 4:
                GenericListFragment.LoadCallback.invokeError((GenericListFragment.LoadCallback) callback, (String) value);
                break;
            case 5:
                // Kind 5 is the only success case among 3 to 7; the other kinds in that range
                // carry error messages.
                GenericListFragment.CreateCallback.invokeSuccess((GenericListFragment.CreateCallback) callback, (JSONObject) value);
                break;
            case 6:
                GenericListFragment.CreateCallback.invokeError((GenericListFragment.CreateCallback) callback, (String) value);
                break;
            case 7:
                GenericListFragment.ItemActionCallback.invokeError((GenericListFragment.ItemActionCallback) callback, (String) value);
                break;
            case 8:
                // Kinds 8 to 10 pass a JSONArray rather than a JSONObject, so the value must
                // already be the parsed list.
                LibrarianBooksFragment.BooksCallback.runSuccessOnUi((LibrarianBooksFragment.BooksCallback) callback, (JSONArray) value);
                break;
            case 9:
                LibrarianFinesFragment.FinesCallback.handleSuccess((LibrarianFinesFragment.FinesCallback) callback, (JSONArray) value);
                break;
            case 10:
                LibrarianIssuesFragment.IssuesCallback.runOnSuccessUi((LibrarianIssuesFragment.IssuesCallback) callback, (JSONArray) value);
                break;
            case 11:
                LibraryFragment.AddBookCallback.dispatchOnError((LibraryFragment.AddBookCallback) callback, (String) value);
                break;
            case 12:
                LibraryFragment.DeleteBookCallback.dispatchOnError((LibraryFragment.DeleteBookCallback) callback, (String) value);
                break;
            case 13:
                // Kinds 13 to 15 are the success paths among the library cases; kinds 11, 12 and
                // 16 to 20 carry error strings.
                LibraryFragment.BooksCallback.dispatchOnSuccess((LibraryFragment.BooksCallback) callback, (JSONObject) value);
                break;
            case 14:
                LibraryFragment.IssuesCallback.dispatchOnSuccess((LibraryFragment.IssuesCallback) callback, (JSONObject) value);
                break;
            case 15:
                LibraryFragment.FinesCallback.dispatchOnSuccess((LibraryFragment.FinesCallback) callback, (JSONObject) value);
                break;
            case 16:
                LibraryFragment.IssueBookCallback.dispatchOnError((LibraryFragment.IssueBookCallback) callback, (String) value);
                break;
            case 17:
                LibraryFragment.ReturnBookCallback.dispatchOnError((LibraryFragment.ReturnBookCallback) callback, (String) value);
                break;
            case 18:
                LibraryFragment.RenewBookCallback.dispatchOnError((LibraryFragment.RenewBookCallback) callback, (String) value);
                break;
            case 19:
                LibraryFragment.PayFineCallback.dispatchOnError((LibraryFragment.PayFineCallback) callback, (String) value);
                break;
            case 20:
                LibraryFragment.ReserveBookCallback.dispatchOnError((LibraryFragment.ReserveBookCallback) callback, (String) value);
                break;
            case 21:
                // Kind 21 carries no API result: the value is a layout handed to the menu
                // callback's row removal step.
                MoreFragment.MenuCallback.removeGpsRows((MoreFragment.MenuCallback) callback, (LinearLayout) value);
                break;
            case 22:
                NoticesFragment.NoticesLoadCallback.dispatchSuccess((NoticesFragment.NoticesLoadCallback) callback, (JSONObject) value);
                break;
            case 23:
                NoticesFragment.NoticesLoadCallback.dispatchError((NoticesFragment.NoticesLoadCallback) callback, (String) value);
                break;
            case 24:
                NoticesFragment.NoticeSaveCallback.dispatchError((NoticesFragment.NoticeSaveCallback) callback, (String) value);
                break;
            case 25:
                NoticesFragment.NoticeSaveCallback.dispatchSuccess((NoticesFragment.NoticeSaveCallback) callback, (JSONObject) value);
                break;
            case 26:
                NoticesFragment.NoticeDeleteCallback.dispatchSuccess((NoticesFragment.NoticeDeleteCallback) callback, (JSONObject) value);
                break;
            case 27:
                NoticesFragment.NoticeDeleteCallback.dispatchError((NoticesFragment.NoticeDeleteCallback) callback, (String) value);
                break;
            case 28:
                ParentAttendanceFragment$2.callOnSuccess((ParentAttendanceFragment$2) callback, (JSONObject) value);
                break;
            // The default serves kind 29 and any other unmatched value, handing a JSONObject to
            // the parent children handler.
            default:
                ParentChildrenFragment$1.dispatchSuccess((ParentChildrenFragment$1) callback, (JSONObject) value);
                break;
        }
    }
}
