/*
 * Plain holder of a study domain's id, name, icon and image, with no Gson annotations.
 */
package com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors;

public class ApiStudyDomain
{
    public String id;
    public String name;
    public String icon;
    public String image;
}
