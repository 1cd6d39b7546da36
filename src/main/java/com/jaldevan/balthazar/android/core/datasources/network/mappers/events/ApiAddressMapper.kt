/*
 * Builds a domain Address from a network ApiAddress by passing its five fields to the constructor;
 * a null input yields null.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.events

import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiAddress
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.events.Address

class ApiAddressMapper : Mapper<ApiAddress?, Address?> {
    override fun map(from: ApiAddress?): Address? {
        // Arguments are passed by position, so their order must match the Address constructor.
        return if (from == null) null
        else Address (from.streetAddress, from.zipCode, from.cityName, from.countryName, from.countryCode)
    }
}
