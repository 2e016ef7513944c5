// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift;

public class HelpshiftUser {
  private final String mIdentifier;
  private final String mEmail;
  private final String mName;

  private HelpshiftUser(Builder builder) {
    mIdentifier = builder.mIdentifier;
    mEmail = builder.mEmail;
    mName = builder.mName;
  }

  @Override
  public String toString() {
    return (mName == null ? mIdentifier : mName) + " <" + mEmail + ">";
  }

  public static class Builder {
    private final String mIdentifier;
    private final String mEmail;
    private String mName;

    public Builder(String identifier, String email) {
      mIdentifier = identifier;
      mEmail = email;
    }

    public Builder setName(String name) {
      mName = name;
      return this;
    }

    public HelpshiftUser build() {
      return new HelpshiftUser(this);
    }
  }
}
