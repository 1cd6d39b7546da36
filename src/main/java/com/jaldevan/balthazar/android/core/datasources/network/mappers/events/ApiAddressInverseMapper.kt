/*
 * Converts a domain Address back into a network ApiAddress by copying its five fields onto a newly
 * created entity. A null input yields null rather than an empty entity.
 */
package com.jaldevan.balthazar.android.core.datasources.network.mappers.events

import com.jaldevan.balthazar.android.core.datasources.network.entities.events.ApiAddress
import com.jaldevan.balthazar.android.core.mappers.Mapper
import com.jaldevan.balthazar.android.core.model.events.Address

class ApiAddressInverseMapper : Mapper<Address?, ApiAddress?> {
    override fun map(from: Address?): ApiAddress? {
        if(from == null) return null
        val to = ApiAddress()
        to.streetAddress = from.streetAddress
        to.zipCode = from.zipCode
        to.cityName = from.cityName
        to.countryName = from.countryName
        to.countryCode = from.countryCode
        return to
    }
}
