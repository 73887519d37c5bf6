/*
 * Tests the SIM-to-SPARQL translator in two ways: in-process through the static parser, and as a
 * command-line program run in a child JVM. Each in-process test feeds a query through ReInit and
 * SIMQuery, then checks that expected SPARQL fragments appear in the output. Because the parser
 * state is static and shared across tests, every query must go through ReInit first.
 */
package sim.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SIMParserTest {
  private static final String PERSON = "https://data.world/acme/hr/Person";

  // The parser is static and its constructor may run once per JVM; each query goes through ReInit.
  static {
    new SIMParser(new StringReader(""));
  }

  private static String translate(String query) throws ParseException {
    SIMParser.ReInit(new StringReader(query));
    return SIMParser.SIMQuery();
  }

  /**
   * Checks substrings only, so neither the order of lines nor extra output is verified.
   */
  private static void assertLines(String sparql, String... lines) {
    for (String line : lines)
      assertTrue(sparql.contains(line), () -> "missing " + line + " in " + sparql);
  }

  /** Runs main in a child JVM with the query on standard input; returns stdout and stderr. */
  private static String runMain(int expectedExit, String input, String... args) throws Exception {
    // The child JVM reuses this JVM's java.home and class path so it loads the same compiled
    // parser.
    List<String> command = new ArrayList<String>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "sim.parser.SIMParser"));
    command.addAll(List.of(args));
    // Merging stderr into stdout lets a single read capture usage text and error output alike.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Closing stdin sends end-of-input, without which the parser reading standard input would wait
    // forever.
    try (var stdin = process.getOutputStream()) {
      stdin.write(input.getBytes(StandardCharsets.UTF_8));
    }
    // Output is drained before waitFor so a full pipe buffer cannot stall the child.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(expectedExit, process.waitFor(), output);
    return output;
  }

  @Test
  void commandLineTranslatesStandardInput() throws Exception {
    String output = runMain(0, "FROM " + PERSON + " SELECT name ;");
    assertLines(output, "sparql: ", "?s_1 <" + PERSON + "#name> ?v_1 .");
  }

  @Test
  void commandLineArgumentPrintsUsageAndExits1() throws Exception {
    // A single file argument is rejected with usage text and exit status 1 rather than being read.
    assertTrue(runMain(1, "", "query.sim").contains("Usage: SIMParser"));
  }

  @Test
  void malformedQueryNamesPositionAndExpectedTokens() {
    ParseException e = assertThrows(ParseException.class, () -> translate("FROM " + PERSON + " SELECT ;"));
    // Column 47 is the semicolon: "FROM " takes 5 columns, the URI 33 and " SELECT " 8, so
    // 5+33+8+1 = 47.
    assertLines(e.getMessage(), "line 1, column 47", "\"(\"", "\"[\"", "\",\"", "<IDENTIFIER>", "<EXPRESSION>");
  }

  @Test
  void reInitParsesAGoodQueryAfterAFailedOne() throws ParseException {
    // The missing semicolon fails the parse, and the next query must still translate after ReInit.
    assertThrows(ParseException.class, () -> translate("FROM " + PERSON + " SELECT name"));
    assertLines(translate("FROM " + PERSON + " SELECT name ;"), "?s_1 <" + PERSON + "#name> ?v_1 .");
  }

  @Test
  void singleClassWithAliasPrefixAsAndExpression() throws ParseException {
    // Aliases n and age inside the backtick expression are rewritten to their generated variables
    // ?v_1 and ?v_2.
    String sparql = translate("FROM " + PERSON + " p SELECT p.name AS n, age, `?n + ?age` AS total ;");
    assertLines(sparql, "(?v_1 AS ?n)", "(?v_1 + ?v_2 AS ?total)",
        "?s_1 <" + PERSON + "#name> ?v_1 .", "?s_1 <" + PERSON + "#age> ?v_2 .");
  }

  @Test
  void joinsEquateBothSidesAndAReusedSubjectKeepsItsNumber() throws ParseException {
    // Each joined class gets the next subject number, and each ON equality binds both sides to one
    // shared ?j_ variable.
    String sparql = translate("FROM " + PERSON + " p"
        + " JOIN https://data.world/acme/hr/Company c ON (p.worksFor = c.id)"
        + " JOIN https://data.world/acme/hr/City t ON (p.livesIn = t.id) SELECT name, c.title, t.label ;");
    assertLines(sparql, "?s_1 <" + PERSON + "#name> ?v_1 .",
        "?s_2 <https://data.world/acme/hr/Company#title> ?v_2 .",
        "?s_1 <" + PERSON + "#worksFor> ?j_1 .", "?s_2 <https://data.world/acme/hr/Company#id> ?j_1 .",
        "?s_1 <" + PERSON + "#livesIn> ?j_2 .");
  }

  @Test
  void parenthesisGroupFollowsItsPath() throws ParseException {
    // The group hangs off the end of the path: ?s_1 reaches ?er_1 and then ?er_2, and name already
    // holds ?v_1, so city and zip become ?v_2 and ?v_3.
    String sparql = translate("FROM " + PERSON + " SELECT name (city AS c, zip) . address / location ;");
    assertLines(sparql, "(?v_2 AS ?c)", "(?v_3 AS ?zip)",
        "?s_1 <https://data.world/acme/hr#address> ?er_1 .",
        "?er_1 <https://data.world/acme/hr#location> ?er_2 .",
        "?er_2 <https://data.world/acme/hr#city> ?v_2 .", "?er_2 <https://data.world/acme/hr#zip> ?v_3 .");
  }

  @Test
  void bracketGroupFollowsItsPath() throws ParseException {
    String sparql = translate("FROM " + PERSON + " SELECT name [label, title AS t] . knows / employer ;");
    assertLines(sparql, "?s_1 <https://data.world/acme/hr#knows> ?er_1 .",
        "?er_1 <https://data.world/acme/hr#employer> ?er_2 .",
        "?er_2 <https://data.world/acme/hr#label> ?v_2 .", "?er_2 <https://data.world/acme/hr#title> ?v_3 .");
  }

  @Test
  void clausesUseTheSelectVariablesWithoutAnyExpressionItem() throws ParseException {
    String sparql = translate("FROM " + PERSON + " SELECT name, age"
        + " WHERE `?age > 30` GROUP BY `?age` ORDER BY `?name` ;");
    // With no expression items, ?name maps to ?v_1 and ?age to ?v_2 inside FILTER, GROUP BY and
    // ORDER BY.
    assertLines(sparql, "FILTER (?v_2 > 30)", "GROUP BY ?v_2", "ORDER BY ?v_1");
  }
}
