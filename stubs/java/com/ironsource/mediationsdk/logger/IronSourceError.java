// Stand-in for the IronSource mediation SDK, which no registry here serves: no ad network answers.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public final int errorCode;
    public final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
