/*
 * Mirrors a JSON device listing as a list of endpoints, each with identity strings, a cookie of
 * extra details and a country code, display categories and capabilities. Each capability nests
 * properties whose supported list holds plain names. Every field is a mutable var with a null or
 * false default, and each class has a no-argument constructor, so Gson leaves those defaults in
 * place for keys missing from the JSON.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

import com.google.gson.annotations.SerializedName

class GetPDADeviceInfoCallBack{
    var endpoints: List<EndpointsBean>? = null

    class EndpointsBean {
        var endpointId: String? = null
        var friendlyName: String? = null
        var description: String? = null
        var manufacturerName: String? = null
        var cookie: CookieBean? = null
        var endpointTypeId: String? = null
        var displayCategories: List<String>? = null
        var capabilities: List<CapabilitiesBean>? = null

        class CookieBean {
            var extraDetail1: String? = null
            var extraDetail4: String? = null
            var extraDetail2: String? = null
            var extraDetail3: String? = null
            var countryCode: String? = null
        }

        class CapabilitiesBean {
            // "interface" is a keyword, so the JSON key is mapped explicitly
            @SerializedName("interface")
            var interfaceX: String? = null
            var type: String? = null
            var version: String? = null
            var properties: PropertiesBean? = null

            class PropertiesBean {
                /**
                 * These two flags are non-null Booleans, so a missing key reads as false rather
                 * than null.
                 */
                var proactivelyReported = false
                var retrievable = false
                var supported: List<SupportedBean>? = null

                class SupportedBean {
                    var name: String? = null
                }
            }
        }
    }
}
