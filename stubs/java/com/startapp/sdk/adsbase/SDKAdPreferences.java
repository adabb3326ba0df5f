// Stand-in for the StartApp ad SDK, which no registry here serves: no ad network answers.
package com.startapp.sdk.adsbase;

public class SDKAdPreferences {
    public enum Gender { MALE, FEMALE }

    public int age;
    public Gender gender;

    public SDKAdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
