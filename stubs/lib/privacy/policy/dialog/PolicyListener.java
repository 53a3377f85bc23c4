// Stand-in for the privacy-policy dialog library's listener.
package lib.privacy.policy.dialog;

public interface PolicyListener {
    void onAgree();

    void onDisagree();
}
