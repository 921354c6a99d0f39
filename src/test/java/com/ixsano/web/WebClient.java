package com.ixsano.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A browser for the tests: keeps the session cookie and follows redirects (a redirected POST becomes a GET). */
public final class WebClient {

    private final HttpClient http = HttpClient.newBuilder()
            .cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL)
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    public WebClient() {
    }

    /** GET a path relative to /ixsano/, e.g. "servlet/Start". */
    public Page get(String pathAndQuery) {
        return enviar(HttpRequest.newBuilder(uri(pathAndQuery)).GET());
    }

    /** POST a form (UTF-8) to a path relative to /ixsano/: name1, value1, name2, value2... */
    public Page post(String path, String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(namesAndValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return enviar(HttpRequest.newBuilder(uri(path))
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString(), StandardCharsets.UTF_8)));
    }

    /** POST servlet/Login with USUARIO and CLAVE. */
    public Page login(String usuario, String clave) {
        return post("servlet/Login", "USUARIO", usuario, "CLAVE", clave);
    }

    /** Opens the page's PDF link of this tipo (GestorPacientes OPCION 34), checks that it is a PDF and returns its first page's text. */
    public String abrePdf(Page p, int tipo) {
        Matcher m = Pattern.compile("href=\"/ixsano/(servlet/GestorPacientes\\?OPCION=34&amp;tipo=" + tipo + "&amp;[^\"]+)\"").matcher(p.body);
        assertTrue(m.find(), p.body);
        Page pdf = get(m.group(1).replace("&amp;", "&"));
        assertEquals(200, pdf.status);
        assertEquals("%PDF", new String(pdf.bytes, 0, 4));
        try {
            return PdfTextExtractor.getTextFromPage(new PdfReader(pdf.bytes), 1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static URI uri(String path) {
        return URI.create(WebApp.base() + path.replace(" ", "%20"));
    }

    private Page enviar(HttpRequest.Builder peticion) {
        try {
            HttpResponse<byte[]> r = http.send(peticion.build(), HttpResponse.BodyHandlers.ofByteArray());
            return new Page(r.statusCode(), r.uri().toString(), r.body(),
                    r.headers().firstValue("Content-Type").orElse(null));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
