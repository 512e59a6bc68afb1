// Stand-in for Shopify's Storefront service: an in-memory shop that keeps checkouts and computes every answer from the request and a JSON catalogue.
package com.shopify.buy3

import com.shopify.buy3.Storefront.CheckoutLineItemInput
import com.shopify.buy3.Storefront.CheckoutPayload
import com.shopify.buy3.Storefront.MoneyV2
import com.shopify.buy3.Storefront.UserError
import com.shopify.graphql.support.ID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Base64

/**
 * The catalogue is the JSON file named by the system property buy3.catalog (default stubs/shop.json), read on every
 * request: a file that cannot be read is a shop that cannot be reached (NetworkError), bad JSON an unreadable answer
 * (ParseError). Its keys: currency, taxRate (e.g. "0.08"), products [{id, title, handle, variants [{id, title, price,
 * compareAtPrice?, sku, stock}]}], discountCodes [{code, percentage | amount}], giftCards [{id, code, balance}],
 * shippingRates [{handle, price}], customers [{email}]. Ids are plain numbers; amounts are decimal strings.
 */
internal class StandInShop(private val shopDomain: String) {
    private class CheckoutState(val number: Int) {
        var lineItems: List<CheckoutLineItemInput> = emptyList()
        var discountCode: String? = null
        var shippingRate: JSONObject? = null
        val giftCards = LinkedHashMap<String, JSONObject>() // applied gift card id -> catalogue gift card
    }

    private val checkouts = HashMap<String, CheckoutState>()
    private lateinit var catalogue: JSONObject

    @Synchronized
    fun answer(request: Storefront.MutationQuery): Storefront.Mutation {
        catalogue = readCatalogue()
        return Storefront.Mutation(request.calls.associate { it.name to run(it.name, it.args) })
    }

    @Synchronized
    fun answer(request: Storefront.QueryRootQuery): Storefront.QueryRoot {
        catalogue = readCatalogue()
        val gid = gid(request.calls.single().args[0].toString())
        return Storefront.QueryRoot(products().firstOrNull { "gid://shopify/Product/" + it.getString("id") == gid }?.let(::product))
    }

    private fun readCatalogue(): JSONObject {
        val file = File(System.getProperty("buy3.catalog", "stubs/shop.json"))
        val text = try {
            file.readText()
        } catch (e: IOException) {
            throw GraphError.NetworkError("Shop unreachable: $e", e)
        }
        return try {
            JSONObject(text)
        } catch (e: JSONException) {
            throw GraphError.ParseError(e.message, e)
        }
    }

    private fun run(name: String, args: List<Any?>): Any {
        if (name == "customerRecover") {
            val known = objects("customers").any { it.getString("email").equals(args[0] as String, ignoreCase = true) }
            return Storefront.CustomerRecoverPayload(if (known) emptyList() else listOf(UserError(listOf("email"), "Could not find customer", "UNIDENTIFIED_CUSTOMER")))
        }
        if (name == "checkoutCreate") {
            val input = args[0] as Storefront.CheckoutCreateInput
            @Suppress("UNCHECKED_CAST")
            val lineItems = input.fields["lineItems"] as List<CheckoutLineItemInput>? ?: emptyList()
            invalidVariant(lineItems, listOf("input", "lineItems"))?.let { return CheckoutPayload(null, listOf(it)) }
            val state = CheckoutState(checkouts.size + 1)
            state.lineItems = lineItems
            checkouts[globalId("Checkout", state.number.toString())] = state
            return CheckoutPayload(checkout(state), emptyList())
        }
        val state = checkouts[args[0].toString()]
            ?: return CheckoutPayload(null, listOf(UserError(listOf("checkoutId"), "Checkout does not exist", "INVALID")))
        // Email, shipping address and attribute updates are accepted here without any check and
        // leave the checkout unchanged, whereas the Storefront API validates them, answering an
        // invalid email, for instance, with a checkout user error.
        val error: UserError? = when (name) {
            "checkoutLineItemsReplace" -> {
                @Suppress("UNCHECKED_CAST")
                val lineItems = args[1] as List<CheckoutLineItemInput>
                invalidVariant(lineItems, listOf("lineItems")).also { if (it == null) state.lineItems = lineItems }
            }
            "checkoutShippingLineUpdate" -> {
                val rate = objects("shippingRates").firstOrNull { it.getString("handle") == args[1] }
                if (rate == null) UserError(listOf("shippingRateHandle"), "Shipping rate is invalid", "INVALID")
                else null.also { state.shippingRate = rate }
            }
            "checkoutDiscountCodeApplyV2" -> {
                val discount = objects("discountCodes").firstOrNull { it.getString("code").equals(args[1] as String, ignoreCase = true) }
                if (discount == null) UserError(listOf("discountCode"), "Unable to find a valid discount matching the code entered", "DISCOUNT_NOT_FOUND")
                else null.also { state.discountCode = discount.getString("code") }
            }
            "checkoutDiscountCodeRemove" -> null.also { state.discountCode = null }
            "checkoutGiftCardsAppend" -> {
                @Suppress("UNCHECKED_CAST")
                val cards = (args[1] as List<String>).map { code -> objects("giftCards").firstOrNull { it.getString("code").equals(code, ignoreCase = true) } }
                if (cards.contains(null)) UserError(listOf("giftCardCodes"), "Gift card code is invalid", "GIFT_CARD_NOT_FOUND")
                else null.also { cards.forEach { state.giftCards[globalId("AppliedGiftCard", it!!.getString("id"))] = it } }
            }
            "checkoutGiftCardRemoveV2" ->
                if (state.giftCards.remove(args[1].toString()) == null) UserError(listOf("appliedGiftCardId"), "Gift card is not applied", "GIFT_CARD_NOT_FOUND") else null
            // email, shipping address and attribute updates change no amount
            else -> null
        }
        return if (error != null) CheckoutPayload(null, listOf(error)) else CheckoutPayload(checkout(state), emptyList())
    }

    /** "Variant is invalid" for the first line item whose variant the catalogue does not hold. */
    private fun invalidVariant(lineItems: List<CheckoutLineItemInput>, field: List<String>): UserError? {
        val index = lineItems.indexOfFirst { variant(it.fields["variantId"].toString()) == null }
        return if (index < 0) null else UserError(field + listOf(index.toString(), "variantId"), "Variant is invalid", "INVALID")
    }

    private fun checkout(state: CheckoutState): Storefront.Checkout {
        val subtotal = state.lineItems.fold(BigDecimal.ZERO) { sum, item ->
            sum + amount(variant(item.fields["variantId"].toString())!!, "price") * BigDecimal(item.fields["quantity"] as Int)
        }
        val discount = objects("discountCodes").firstOrNull { it.getString("code") == state.discountCode }?.let {
            if (it.has("percentage")) subtotal * amount(it, "percentage") / BigDecimal(100) else amount(it, "amount").min(subtotal)
        } ?: BigDecimal.ZERO
        val shipping = state.shippingRate?.let { amount(it, "price") } ?: BigDecimal.ZERO
        val tax = money((subtotal - discount) * BigDecimal(catalogue.optString("taxRate", "0")))
        val total = money(subtotal - discount) + shipping + tax
        var due = total
        val giftCards = state.giftCards.map { (id, card) ->
            val used = amount(card, "balance").min(due)
            due -= used
            Storefront.AppliedGiftCard(ID(id), price(used), price(amount(card, "balance") - used))
        }
        return Storefront.Checkout(
            ID(globalId("Checkout", state.number.toString())),
            "https://$shopDomain/checkouts/${state.number}",
            price(subtotal), price(tax), price(total), price(due),
            state.shippingRate?.let { Storefront.ShippingRate(it.getString("handle")) },
            giftCards
        )
    }

    private fun product(json: JSONObject) = Storefront.Product(
        ID(globalId("Product", json.getString("id"))), json.getString("title"), json.getString("handle"),
        objects(json.getJSONArray("variants")).map {
            Storefront.ProductVariant(
                ID(globalId("ProductVariant", it.getString("id"))), it.getString("title"), price(amount(it, "price")),
                if (it.has("compareAtPrice")) price(amount(it, "compareAtPrice")) else null, it.optString("sku"), it.optInt("stock")
            )
        }
    )

    /** The catalogue variant named by a variant global id (Base64 or plain gid). */
    private fun variant(globalId: String): JSONObject? {
        val gid = gid(globalId)
        return products().flatMap { objects(it.getJSONArray("variants")) }
            .firstOrNull { "gid://shopify/ProductVariant/" + it.getString("id") == gid }
    }

    private fun gid(globalId: String) = if (globalId.startsWith("gid://")) globalId else String(Base64.getMimeDecoder().decode(globalId))

    private fun products() = objects("products")

    private fun objects(name: String) = objects(catalogue.optJSONArray(name) ?: JSONArray())

    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    private fun amount(json: JSONObject, name: String) = BigDecimal(json.getString(name))

    private fun money(value: BigDecimal): BigDecimal = value.setScale(2, RoundingMode.HALF_UP)

    private fun price(value: BigDecimal) = MoneyV2(money(value).toPlainString(), catalogue.optString("currency", "USD"))

    /** Storefront ids as the app sees them: the Base64 form of gid://shopify/Type/number. */
    private fun globalId(type: String, number: String): String =
        Base64.getEncoder().encodeToString("gid://shopify/$type/$number".toByteArray())
}
