// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network answers.
package com.startapp.sdk.adsbase;

public class Ad {
}
