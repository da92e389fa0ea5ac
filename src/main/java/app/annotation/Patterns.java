package app.annotation;

class Patterns {
    @Syntax("RegExp") private static final String TEXT = "";
    @Syntax("RegExp") private static final String WIDTH = "";
    @Syntax("RegExp") private static final String emailPattern = "";
    @Syntax("RegExp") private static final String phonePattern = "";
    @Syntax("RegExp") private static final String urlPattern = "";
    @Syntax("RegExp") private static final String zipPattern = "";
    @Syntax("RegExp")
    static final String numberPattern = "";


}
