package app.basic.service

/** The registry of service implementations, by their interface. */
object ServiceLocator {

    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    fun <T : Any> get(type: Class<T>): T? = services[type]?.let(type::cast)
}
