/*
 * Carries a key and a value back to a SchoolAdminSettingsFragment so one of its static handlers
 * runs wherever this Runnable is posted. Selector 0 calls postSettingResult and any other value
 * calls postSettingMessage, both with the same three arguments.
 */
package com.pelritia.app;

public final class SchoolAdminSettingsRunnable implements
Runnable
{
    private final int selector;
    private final SchoolAdminSettingsFragment fragment;
    /**
     * Passed unchanged to either handler; nothing here checks the key or the value for null.
     */
    private final String key;
    private final String value;

    public SchoolAdminSettingsRunnable(
        final SchoolAdminSettingsFragment fragment,
        final String key,
        final String value,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.fragment = fragment;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run()
    {
        // The selector is fixed at construction, so repeated runs of one instance always call the
        // same handler.
        switch (this.selector) {
            case 0: {
                SchoolAdminSettingsFragment.postSettingResult(
                    this.fragment,
                    this.key,
                    this.value
                );
                break;
            }

            default: {
                SchoolAdminSettingsFragment.postSettingMessage(
                    this.fragment,
                    this.key,
                    this.value
                );
                break;
            }
        }
    }
}
