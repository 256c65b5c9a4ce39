package graphql

/**
 * The client that sends the app's GraphQL queries to the back end.
 */
interface GraphqlClient
