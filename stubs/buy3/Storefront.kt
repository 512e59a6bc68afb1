// Stand-in for Shopify's Storefront model (com.shopify.buy3.Storefront): the request builders, inputs and answers the app calls.
package com.shopify.buy3

import com.shopify.graphql.support.ID
import java.io.Serializable

object Storefront {
    fun mutation(definition: (MutationQuery) -> Unit) = MutationQuery().also(definition)

    fun query(definition: (QueryRootQuery) -> Unit) = QueryRootQuery().also(definition)

    /** One top-level field of a request with its arguments, in the order they were called. */
    class Call(val name: String, val args: List<Any?>)

    open class Request {
        val calls = ArrayList<Call>()

        protected fun <Q> record(name: String, args: List<Any?>, selection: Q, definition: (Q) -> Unit) {
            calls.add(Call(name, args))
            definition(selection)
        }
    }

    class MutationQuery : Request() {
        fun checkoutCreate(input: CheckoutCreateInput, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutCreate", listOf(input), CheckoutPayloadQuery(), definition) }

        fun checkoutEmailUpdateV2(checkoutId: ID, email: String?, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutEmailUpdateV2", listOf(checkoutId, email), CheckoutPayloadQuery(), definition) }

        fun checkoutShippingAddressUpdateV2(shippingAddress: MailingAddressInput, checkoutId: ID, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutShippingAddressUpdateV2", listOf(checkoutId, shippingAddress), CheckoutPayloadQuery(), definition) }

        fun checkoutAttributesUpdateV2(checkoutId: ID, input: CheckoutAttributesUpdateV2Input, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutAttributesUpdateV2", listOf(checkoutId, input), CheckoutPayloadQuery(), definition) }

        fun checkoutLineItemsReplace(lineItems: List<CheckoutLineItemInput>, checkoutId: ID, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutLineItemsReplace", listOf(checkoutId, lineItems), CheckoutPayloadQuery(), definition) }

        fun checkoutShippingLineUpdate(checkoutId: ID, shippingRateHandle: String, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutShippingLineUpdate", listOf(checkoutId, shippingRateHandle), CheckoutPayloadQuery(), definition) }

        fun checkoutDiscountCodeApplyV2(discountCode: String, checkoutId: ID, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutDiscountCodeApplyV2", listOf(checkoutId, discountCode), CheckoutPayloadQuery(), definition) }

        fun checkoutDiscountCodeRemove(checkoutId: ID, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutDiscountCodeRemove", listOf(checkoutId), CheckoutPayloadQuery(), definition) }

        fun checkoutGiftCardsAppend(giftCardCodes: List<String>, checkoutId: ID, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutGiftCardsAppend", listOf(checkoutId, giftCardCodes), CheckoutPayloadQuery(), definition) }

        fun checkoutGiftCardRemoveV2(appliedGiftCardId: ID, checkoutId: ID, definition: (CheckoutPayloadQuery) -> Unit) =
            apply { record("checkoutGiftCardRemoveV2", listOf(checkoutId, appliedGiftCardId), CheckoutPayloadQuery(), definition) }

        fun customerRecover(email: String, definition: (CustomerRecoverPayloadQuery) -> Unit) =
            apply { record("customerRecover", listOf(email), CustomerRecoverPayloadQuery(), definition) }
    }

    class QueryRootQuery : Request() {
        fun product(id: ID, definition: (ProductQuery) -> Unit) = apply { record("product", listOf(id), ProductQuery(), definition) }
    }

    // Selections shape the request only: the stand-in shop answers every field of an answer.
    class CheckoutPayloadQuery {
        fun checkout(definition: (CheckoutQuery) -> Unit) = apply { definition(CheckoutQuery()) }
        fun checkoutUserErrors(definition: (CheckoutUserErrorQuery) -> Unit) = apply { definition(CheckoutUserErrorQuery()) }
        fun userErrors(definition: (CheckoutUserErrorQuery) -> Unit) = apply { definition(CheckoutUserErrorQuery()) }
    }

    class CustomerRecoverPayloadQuery {
        fun customerUserErrors(definition: (CheckoutUserErrorQuery) -> Unit) = apply { definition(CheckoutUserErrorQuery()) }
    }

    class CheckoutQuery {
        fun webUrl() = this
        fun note() = this
        fun requiresShipping() = this
        fun taxesIncluded() = this
        fun taxExempt() = this
        fun totalPriceV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
        fun subtotalPriceV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
        fun totalTaxV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
        fun paymentDueV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
        fun shippingAddress(definition: (MailingAddressQuery) -> Unit) = apply { definition(MailingAddressQuery()) }
        fun appliedGiftCards(definition: (AppliedGiftCardQuery) -> Unit) = apply { definition(AppliedGiftCardQuery()) }
    }

    class MoneyV2Query {
        fun amount() = this
        fun currencyCode() = this
    }

    class AppliedGiftCardQuery {
        fun amountUsedV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
        fun balanceV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
    }

    class CheckoutUserErrorQuery {
        fun field() = this
        fun message() = this
        fun code() = this
    }

    class MailingAddressQuery {
        fun name() = this
        fun company() = this
        fun address1() = this
        fun city() = this
        fun country() = this
        fun zip() = this
    }

    class ProductQuery {
        fun title() = this
        fun handle() = this
        fun variants(definition: (ProductVariantQuery) -> Unit) = apply { definition(ProductVariantQuery()) }
    }

    class ProductVariantQuery {
        fun title() = this
        fun sku() = this
        fun quantityAvailable() = this
        fun priceV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
        fun compareAtPriceV2(definition: (MoneyV2Query) -> Unit) = apply { definition(MoneyV2Query()) }
    }

    /** Inputs keep each value they are given under its field name. */
    open class Input : Serializable {
        val fields = LinkedHashMap<String, Any?>()
    }

    class AttributeInput(key: String?, value: String?) : Input() {
        init {
            fields["key"] = key
            fields["value"] = value
        }
    }

    class CheckoutLineItemInput(quantity: Int, variantId: ID) : Input() {
        init {
            fields["quantity"] = quantity
            fields["variantId"] = variantId
        }

        fun setCustomAttributes(customAttributes: List<AttributeInput>) = apply { fields["customAttributes"] = customAttributes }
    }

    class MailingAddressInput : Input() {
        fun setAddress1(address1: String?) = apply { fields["address1"] = address1 }
        fun setAddress2(address2: String?) = apply { fields["address2"] = address2 }
        fun setCity(city: String?) = apply { fields["city"] = city }
        fun setCountry(country: String?) = apply { fields["country"] = country }
        fun setFirstName(firstName: String?) = apply { fields["firstName"] = firstName }
        fun setLastName(lastName: String?) = apply { fields["lastName"] = lastName }
        fun setCompany(company: String?) = apply { fields["company"] = company }
        fun setPhone(phone: String?) = apply { fields["phone"] = phone }
        fun setProvince(province: String?) = apply { fields["province"] = province }
        fun setZip(zip: String?) = apply { fields["zip"] = zip }
    }

    class CheckoutAttributesUpdateV2Input : Input() {
        fun setAllowPartialAddresses(allow: Boolean) = apply { fields["allowPartialAddresses"] = allow }
        fun setNote(note: String?) = apply { fields["note"] = note }
        fun setCustomAttributes(customAttributes: List<AttributeInput>) = apply { fields["customAttributes"] = customAttributes }
    }

    class CheckoutCreateInput : Input() {
        fun setEmail(email: String?) = apply { fields["email"] = email }
        fun setShippingAddress(shippingAddress: MailingAddressInput) = apply { fields["shippingAddress"] = shippingAddress }
        fun setAllowPartialAddresses(allow: Boolean) = apply { fields["allowPartialAddresses"] = allow }
        fun setNote(note: String?) = apply { fields["note"] = note }
        fun setLineItems(lineItems: List<CheckoutLineItemInput>) = apply { fields["lineItems"] = lineItems }
        fun setCustomAttributes(customAttributes: List<AttributeInput>) = apply { fields["customAttributes"] = customAttributes }
    }

    /** The answer to a mutation: one payload per field the request named. */
    class Mutation(private val payloads: Map<String, Any>) {
        /**
         * A response that lacks this field fails on this non-null cast, as customerRecover does
         * below, whereas the library's getters give null for a field the answer does not hold.
         */
        val checkoutCreate get() = payloads["checkoutCreate"] as CheckoutPayload
        val checkoutEmailUpdateV2 get() = payloads["checkoutEmailUpdateV2"] as CheckoutPayload?
        val checkoutShippingAddressUpdateV2 get() = payloads["checkoutShippingAddressUpdateV2"] as CheckoutPayload?
        val checkoutAttributesUpdateV2 get() = payloads["checkoutAttributesUpdateV2"] as CheckoutPayload?
        val checkoutLineItemsReplace get() = payloads["checkoutLineItemsReplace"] as CheckoutPayload?
        val checkoutShippingLineUpdate get() = payloads["checkoutShippingLineUpdate"] as CheckoutPayload?
        val checkoutDiscountCodeApplyV2 get() = payloads["checkoutDiscountCodeApplyV2"] as CheckoutPayload?
        val checkoutDiscountCodeRemove get() = payloads["checkoutDiscountCodeRemove"] as CheckoutPayload?
        val checkoutGiftCardsAppend get() = payloads["checkoutGiftCardsAppend"] as CheckoutPayload?
        val checkoutGiftCardRemoveV2 get() = payloads["checkoutGiftCardRemoveV2"] as CheckoutPayload?
        val customerRecover get() = payloads["customerRecover"] as CustomerRecoverPayload
    }

    class QueryRoot(val product: Product?)

    /** checkout is null when the step failed; userErrors is the name checkoutLineItemsReplace gives its errors. */
    class CheckoutPayload(val checkout: Checkout?, val checkoutUserErrors: List<UserError>) {
        /**
         * userErrors gives the very same list as checkoutUserErrors, and one payload class serves
         * every mutation. In the library each mutation has its own payload type, and userErrors
         * and checkoutUserErrors are separate fields of different error types.
         */
        val userErrors get() = checkoutUserErrors
    }

    class CustomerRecoverPayload(val customerUserErrors: List<UserError>)

    /**
     * One class with a string code serves every error list here. The library has separate types:
     * UserError carries only field and message, and CheckoutUserError and CustomerUserError carry
     * enum codes.
     */
    class UserError(val field: List<String>, val message: String, val code: String)

    /**
     * currencyCode is a plain string here, while in the library it is the CurrencyCode enum.
     */
    class MoneyV2(val amount: String, val currencyCode: String)

    class Checkout(
        val id: ID,
        val webUrl: String,
        val subtotalPriceV2: MoneyV2,
        val totalTaxV2: MoneyV2,
        val totalPriceV2: MoneyV2,
        val paymentDueV2: MoneyV2,
        val shippingLine: ShippingRate?,
        val appliedGiftCards: List<AppliedGiftCard>
    )

    class ShippingRate(val handle: String)

    class AppliedGiftCard(val id: ID, val amountUsedV2: MoneyV2, val balanceV2: MoneyV2)

    class Product(val id: ID, val title: String, val handle: String, val variants: List<ProductVariant>)

    class ProductVariant(
        val id: ID,
        val title: String,
        val priceV2: MoneyV2,
        val compareAtPriceV2: MoneyV2?,
        val sku: String,
        val quantityAvailable: Int
    )
}
