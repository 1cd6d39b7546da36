/*
 * Three plain float fields, filled and written by ApiQuestionIRT$$JsonObjectMapper.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.adaptive;

public class ApiQuestionIRT {

    public float a;
    public float b;
    public float g;

}
