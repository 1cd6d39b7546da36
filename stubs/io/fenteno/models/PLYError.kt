// Stand-in for the purchase SDK's models (io.fenteno.models): its errors.
package io.fenteno.models

sealed class PLYError(message: String) : Exception(message) {
    class Application(message: String) : PLYError(message)
    class Network(message: String) : PLYError(message)
    class Purchase(message: String) : PLYError(message)
}
