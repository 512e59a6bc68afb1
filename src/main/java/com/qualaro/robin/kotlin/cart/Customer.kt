/*
 * Holds a customer's identity, name and tags; every field is nullable, and the string fields
 * default to empty.
 */
package com.qualaro.robin.kotlin.cart

data class Customer(var id:String?="",var email:String?="",var firstName:String? = "",var lastName:String? = "",var customerTags : List<String>? = null) {
    override fun toString(): String {
        return "Customer(id=$id, email=$email, firstName=$firstName, lastName=$lastName, customerTags=$customerTags)";
    }
}
