// Stand-in for the feedback SDK's message author (com.lenovo.RPSFeedback.sdk.model.local), which no
// registry serves.
package com.lenovo.RPSFeedback.sdk.model.local;

public class UserInfo {
    String loginID, loginIDType, name, phone, email;

    public String getLoginID() { return loginID; }
    public String getLoginIDType() { return loginIDType; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
}
