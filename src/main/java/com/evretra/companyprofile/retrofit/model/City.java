/*
 * An empty model class; it declares no fields or behaviour.
 */
package com.evretra.companyprofile.retrofit.model;

public class City {

}
