/*
 * Runs one of thirty API callback follow-ups, each a static method on a concrete callback class,
 * chosen by the selector given at construction. The callback is held as the shared
 * ApiClient.ApiCallback type and cast back to the class named by the selected branch, so the
 * caller must pair each selector with an object of exactly that class. Nothing is kept beyond the
 * two final fields, so an instance performs the same fixed action each time run is called.
 */
package com.pelritia.app;

public final class ApiCallbackRunnable2 implements Runnable {
    // Picks which API callback action runs.
    public final int selector;
    /**
     * Declared as the common interface so one field can hold any of the thirty callback classes.
     * Its real class must match the branch the selector picks.
     */
    public final ApiClient.ApiCallback callback;

    public ApiCallbackRunnable2(ApiClient.ApiCallback callback, int selector) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Selector values 0 through 28 map one-to-one to the cases below. Any other value, such as
        // 29 or -1, runs the default branch for LibraryFragment$11.
        switch (selector) {
            case 0:
                // Example: new ApiCallbackRunnable2(cb, 0) casts cb to
                // AccountantExpensesFragment$1 here. If cb is any other class, the cast throws
                // ClassCastException when run is called, not when the runnable is built.
                AccountantExpensesFragment$1.dispatchError((AccountantExpensesFragment$1)this.callback);
                break;
            case 1:
                AccountantExpensesFragment$2.dispatchSuccess((AccountantExpensesFragment$2)this.callback);
                break;
            case 2:
                AccountantExpensesFragment$3.dispatchSuccess((AccountantExpensesFragment$3)this.callback);
                break;
            case 3:
                AccountantExpensesFragment$4.dispatchSuccess((AccountantExpensesFragment$4)this.callback);
                break;
            case 4:
                AccountantFeesFragment$1.showErrorState((AccountantFeesFragment$1)this.callback);
                break;
            case 5:
                AccountantIncomeFragment$1.deliverResultOnUi((AccountantIncomeFragment$1)this.callback);
                break;
            case 6:
                AccountantIncomeFragment$2.deliverResultOnUi((AccountantIncomeFragment$2)this.callback);
                break;
            case 7:
                AccountantIncomeFragment$3.deliverResultOnUi((AccountantIncomeFragment$3)this.callback);
                break;
            case 8:
                AccountantIncomeFragment$4.deliverResultOnUi((AccountantIncomeFragment$4)this.callback);
                break;
            case 9:
                ActivateFragment$2.handleSuccess((ActivateFragment$2)this.callback);
                break;
            case 10:
                AttendanceFragment$4.callOnSuccess((AttendanceFragment$4)this.callback);
                break;
            case 11:
                ChatConversationsFragment$3.showStudentsError((ChatConversationsFragment$3)this.callback);
                break;
            case 12:
                ChatConversationsFragment$8.showStartError((ChatConversationsFragment$8)this.callback);
                break;
            case 13:
                ChatThreadFragment$3.bridgeErrorToast((ChatThreadFragment$3)this.callback);
                break;
            case 14:
                ChatThreadFragment$5.bridgeErrorToast((ChatThreadFragment$5)this.callback);
                break;
            case 15:
                ChatThreadFragment$6.bridgeErrorToast((ChatThreadFragment$6)this.callback);
                break;
            case 16:
                ChatThreadFragment$7.bridgeErrorToast((ChatThreadFragment$7)this.callback);
                break;
            case 17:
                DevicesFragment$3.runErrorHandler((DevicesFragment$3)this.callback);
                break;
            case 18:
                DevicesFragment$5.onUpdateSucceeded((DevicesFragment$5)this.callback);
                break;
            case 19:
                FeePaymentFragment$4.deliverResultOnUi((FeePaymentFragment$4)this.callback);
                break;
            case 20:
                FeePaymentFragment$6.deliverResultOnUi((FeePaymentFragment$6)this.callback);
                break;
            case 21:
                FeePaymentFragment$7.deliverResultOnUi((FeePaymentFragment$7)this.callback);
                break;
            case 22:
                FeesFragment$3.runSuccessAction((FeesFragment$3)this.callback);
                break;
            case 23:
                GenericListFragment$10.invokeSuccess((GenericListFragment$10)this.callback);
                break;
            case 24:
                GenericListFragment$7.invokeSuccess((GenericListFragment$7)this.callback);
                break;
            case 25:
                LibrarianBooksFragment$1.runErrorOnUi((LibrarianBooksFragment$1)this.callback);
                break;
            case 26:
                LibrarianFinesFragment$1.handleError((LibrarianFinesFragment$1)this.callback);
                break;
            case 27:
                LibrarianIssuesFragment$1.runOnErrorUi((LibrarianIssuesFragment$1)this.callback);
                break;
            case 28:
                LibraryFragment$10.dispatchOnSuccess((LibraryFragment$10)this.callback);
                break;
            // This branch also catches every unlisted selector, so such values reach the
            // LibraryFragment$11 cast too, which throws unless the callback is of that class.
            default:
                LibraryFragment$11.dispatchOnSuccess((LibraryFragment$11)this.callback);
                break;
        }
    }
}
